/*
 * Handles the dialog's close button by reporting a close click to the page script, then dismissing
 * the dialog.
 */
package client.android.com.wejob.ui.fragment

import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import client.android.com.wejob.R

internal class DialogCloseListener(private val dialog: AlertDialog,
    val owner: CheckInAdDialog) : View.OnClickListener {
  override fun onClick(view: View) {
    val webView = owner.fragment.view?.findViewById<WebView>(R.id.web_view)
    webView?.evaluateJavascript("onClickDialog('${owner.dialogId}', 'close')",
        CloseResultCallback(this))
    // Dismissing does not fire the cancel listener.
    dialog.dismiss()
  }
}
