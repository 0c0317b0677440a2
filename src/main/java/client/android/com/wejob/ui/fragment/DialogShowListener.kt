/*
 * When the dialog appears, starts loading its ad if one was given, and tells the page script which
 * dialog is showing.
 */
package client.android.com.wejob.ui.fragment

import android.content.DialogInterface
import android.webkit.WebView

import client.android.com.wejob.R
import client.android.com.wejob.content.Ad

internal class DialogShowListener(
    private val fragment: IndexFragment, private val ad: Ad?,
    private val dialogId: String) : DialogInterface.OnShowListener {
  override fun onShow(dialog: DialogInterface) {
    ad?.load()
    fragment.view?.findViewById<WebView>(R.id.web_view)?.evaluateJavascript(
        "onShowDialog('$dialogId')", EmptyCallbackShow)
  }
}
