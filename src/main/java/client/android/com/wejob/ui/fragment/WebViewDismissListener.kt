/*
 * When a dialog closes, this closes its ad if one is set and tells the page which dialog id was
 * dismissed.
 */
package client.android.com.wejob.ui.fragment

import android.content.DialogInterface
import android.webkit.WebView
import client.android.com.wejob.R
import client.android.com.wejob.content.Ad

internal class WebViewDismissListener(
    private val fragment: IndexFragment,
    private val ad: Ad?,
    private val dialogId: String
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        ad?.close()
        // If no web_view is found, no script runs.
        val view = fragment.findView(R.id.web_view) as WebView?
        view?.evaluateJavascript("onDismissDialog('$dialogId')", EmptyDismissCallback)
    }
}
