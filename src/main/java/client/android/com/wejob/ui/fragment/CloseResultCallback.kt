package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

/**
 * Receives the page's reply to the close notification; the reply is ignored.
 */
internal class CloseResultCallback(
    private val listener: DialogCloseListener) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // The result text is built but not used.
    "onClickDialog('${listener.owner.dialogId}', 'close') << $value"
  }
}
