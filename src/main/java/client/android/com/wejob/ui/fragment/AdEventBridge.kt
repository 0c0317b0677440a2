/*
 * Forwards an ad's lifecycle events from Ad.AdListener to the fragment's web view as script calls
 * such as onAdLoaded('id'), each tagged with the adId given at construction. Each handler looks up
 * the web view again, so an event that arrives after the fragment's view is gone is skipped, and
 * each call gets its own result callback. The error and close handlers also destroy the ad once
 * the script is queued.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.WebView

import client.android.com.wejob.R
import client.android.com.wejob.content.Ad

class AdEventBridge(private val fragment: IndexFragment,
    val adId: String) : Ad.AdListener<Ad> {
  override fun onAdLoaded2(ad: Ad) {
    // Needs the fragment's view and web view; without them the event is dropped.
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdLoaded('$adId')", AdLoadedCallback(this))
  }

  override fun onAdError2(ad: Ad, code: Int, msg: String?) {
    // Escape the message so it stays inside the single-quoted script argument.
    val safeMsg = msg?.replace("\\", "\\\\")?.replace("'", "\\'")
        ?.replace("\n", "\\n")?.replace("\r", "\\r")
    // A null message reaches the script as the text null inside the quotes.
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdError('$adId', $code, '$safeMsg')",
            AdErrorCallback(this, code, msg))
    ad.destroy()
  }

  override fun onAdClicked2(ad: Ad) {
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdClicked('$adId')", AdClickedCallback(this))
  }

  override fun onAdShowed2(ad: Ad) {
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdShowed('$adId')", AdShowedCallback(this))
  }

  override fun onAdClosed2(ad: Ad) {
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdClosed('$adId')", AdClosedCallback(this))
    ad.destroy()
  }

  override fun onAdImpression2(ad: Ad) {
    fragment.view?.findViewById<WebView>(R.id.web_view)
        ?.evaluateJavascript("onAdImpression('$adId')", AdImpressionCallback(this))
  }
}
