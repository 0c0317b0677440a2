/*
 * Reports a cancelled dialog, for example one closed with the back button, to the page script by
 * its id. The script's result is ignored.
 */
package client.android.com.wejob.ui.fragment

import android.content.DialogInterface
import android.webkit.WebView

import client.android.com.wejob.R

internal class DialogCancelListener(private val fragment: IndexFragment,
    private val dialogId: String) : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface) {
    fragment.view?.findViewById<WebView>(R.id.web_view)?.evaluateJavascript(
        "onCancelDialog('$dialogId')", EmptyCallbackCancel)
  }
}
