package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

/**
 * Receives the page's reply to onAdShowed; the reply is ignored.
 */
internal class AdShowedCallback(
    private val bridge: AdEventBridge) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // The result text is built but not used.
    "onAdShowed('${bridge.adId}') << $value"
  }
}
