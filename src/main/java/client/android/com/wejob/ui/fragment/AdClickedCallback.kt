package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

/**
 * Receives the page's reply to onAdClicked; the reply is ignored.
 */
internal class AdClickedCallback(
    private val bridge: AdEventBridge) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // The result text is built but not used.
    "onAdClicked('${bridge.adId}') << $value"
  }
}
