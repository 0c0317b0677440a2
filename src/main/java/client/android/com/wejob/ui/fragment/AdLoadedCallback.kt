package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

/**
 * Receives the page's reply to onAdLoaded; the reply is ignored.
 */
internal class AdLoadedCallback(
    private val bridge: AdEventBridge) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // The result text is built but not used.
    "onAdLoaded('${bridge.adId}') << $value"
  }
}
