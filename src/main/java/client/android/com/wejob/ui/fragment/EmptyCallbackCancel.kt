/*
 * Result callback for the cancel-dialog script; the value is dropped.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object EmptyCallbackCancel : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
