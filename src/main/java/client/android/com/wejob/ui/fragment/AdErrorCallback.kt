package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

/**
 * Keeps code and the raw, unescaped msg only for the unused result text.
 */
internal class AdErrorCallback(
    private val bridge: AdEventBridge, private val code: Int,
    private val msg: String?) : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // The result text is built but not used.
    "onAdError('${bridge.adId}', $code, '$msg') << $value"
  }
}
