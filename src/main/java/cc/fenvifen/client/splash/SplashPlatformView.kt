/*
 * Shows a splash ad inside a Flutter platform view and picks the ad SDK from the source creation
 * parameter: kwai, toutiao, or GDT's SplashAD for any other value. The first getView call starts
 * the load, and later calls return the same inflated layout. Callbacks from all three SDKs go to
 * Dart over a method channel owned by this view, as onClicked, onDismissed, onExposure, onPresent,
 * onSkipped or onError. Replies to those calls are discarded through NoOpResult.
 */
package cc.fenvifen.client.splash

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.StringRes

import cc.fenvifen.client.ad.vendor.AdSdkManager

import client.android.com.wejob.R

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SplashPlatformView(
  context: Context,
  messenger: BinaryMessenger,
  private val viewId: Int,
  params: Map<String, *>,
  view: View?,
  private val activity: Activity,
) : PlatformView, MethodChannel.MethodCallHandler, // Channel handler
  SplashADListener, // GDT splash listener
  TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener, // TT splash listeners
  KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener { // KS splash listeners

  /**
   * The channel name includes viewId, so each splash view talks to its own Dart side; the handler
   * registered here is removed in dispose.
   */
  private val channel = MethodChannel(messenger, "plugins.fenvifen.cc/advertsplash_${viewId}").apply { setMethodCallHandler(this@SplashPlatformView) }

  /**
   * source is a required creation parameter; if it is missing or not a string, construction
   * throws.
   */
  private val source: String = params["source"] as String

  /**
   * Set only on the GDT path, so onADTick changes the countdown text only for GDT ads.
   */
  private var jumpButton: Button? = null

  private fun getString(@StringRes res: Int): String = activity.getString(res)

  private fun log(s: String) {
  }

  override fun dispose() {
    log("dispose_${viewId}:")
    // Once the handler is detached, Dart calls no longer reach this view.
    channel.setMethodCallHandler(null)
  }

  private val advertView = LayoutInflater.from(context).inflate(R.layout.layout_splash, null, false)

  /**
   * The platform may call getView more than once, and this flag makes sure the SDK load request is
   * sent only once per view.
   */
  private var loaded = false
  override fun getView(): View {
    log("getView_${viewId}:")
    if (!loaded) {
      when (source) {
        "kwai" -> {
          // The Kwai result comes back in onSplashScreenAdLoad or onError.
          KsAdSDK.getLoadManager()
            .loadSplashScreenAd(KsScene.Builder(getString(R.string.kwai_splash_pos_id).toLong()).build(), this)
        }
        "toutiao" -> {
          // The Toutiao result comes back in onSplashAdLoad, onError or onTimeout.
          AdSdkManager.getAdManager().createAdNative(activity).loadSplashAd(AdSlot.Builder().setCodeId(getString(R.string.tt_splash_pos_id)).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build(), this, 2000)
        }
        else -> {
          // GDT draws into the layout's content container and uses the layout's jump button as its
          // skip view; the button is made visible and set to send onSkip.
          val container = advertView.findViewById<ViewGroup>(android.R.id.content)
          val jumpButton = advertView.findViewById<Button>(R.id.jump)
          jumpButton.visibility = View.VISIBLE
          jumpButton.setOnClickListener(SkipClickListener(jumpButton, this))
          this.jumpButton = jumpButton
          // GDT results come back through the SplashADListener methods, such as onADPresent,
          // onADTick and onNoAD.
          SplashAD(activity, container, jumpButton, getString(R.string.gdt_app_id), getString(R.string.gdt_splash_pos_id), this, 0)
        }
      }
      loaded = true
    }
    return advertView
  }


  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    log("onMethodCall_${viewId}: ${call.method} ${call.arguments}")
    // Each listed method is answered with true; any other method gets no reply.
    when (call.method) {
      "destroy", "load", "render" -> result.success(true)
    }
  }


  // ADListener

  override fun onADClicked() {
    channel.invokeMethod("onClicked", null, NoOpResult("onADClicked", viewId))
  }

  /**
   * GDT dismissal, Toutiao show end and time over, and Toutiao timeout all reach Dart as
   * onDismissed.
   */
  override fun onADDismissed() {
    channel.invokeMethod("onDismissed", null, NoOpResult("onADDismissed", viewId))
  }

  override fun onADExposure() {
    channel.invokeMethod("onExposure", null, NoOpResult("onAdExposure", viewId))
  }

  override fun onADPresent() {
    channel.invokeMethod("onPresent", null, NoOpResult("onADPresent", viewId))
  }

  override fun onADTick(millisUntilFinished: Long) {
    log("onADTick: $millisUntilFinished")
    jumpButton?.let {
      // Integer division plus one turns the remaining time into seconds: 2400 ms shows 3, 900 ms
      // shows 1.
      it.text = activity.getString(R.string.ad_jump, (millisUntilFinished / 1000 + 1).toString())
    }
  }

  override fun onAdClicked() {
    channel.invokeMethod("onClicked", null, NoOpResult("onAdClicked", viewId))
  }

  override fun onAdClicked(view: View?, type: Int) {
    channel.invokeMethod("onClicked", null, NoOpResult("onAdClicked", viewId))
  }

  override fun onAdShow(view: View?, type: Int) {

  }

  override fun onAdShowEnd() {
    channel.invokeMethod("onDismissed", null, NoOpResult("onAdShowEnd", viewId))
  }

  override fun onAdShowError(code: Int, message: String?) {
    // Toutiao and Kwai show errors, including the null Kwai ad, reach Dart as onError with a code
    // and message map.
    channel.invokeMethod("onError", mapOf(
      "code" to code, "message" to message
    ), NoOpResult("onError", viewId))
  }

  override fun onAdShowStart() {

  }

  override fun onAdSkip() {
    channel.invokeMethod("onSkipped", null, NoOpResult("onAdSkip", viewId))
  }

  override fun onAdTimeOver() {
    channel.invokeMethod("onDismissed", null, NoOpResult("onAdTimeOver", viewId))
  }

  override fun onError(code: Int, message: String?) {
    channel.invokeMethod("onError", mapOf(
      "code" to code, "message" to message
    ), NoOpResult("onError", viewId))
  }

  override fun onNoAD(error: AdError) {
    // A GDT no-fill is sent in the same code and message shape that the other SDKs use.
    channel.invokeMethod("onError", mapOf(
      "code" to error.errorCode, "message" to error.errorMsg
    ), NoOpResult("onNoAD", viewId))
  }

  override fun onRequestResult(adNumber: Int) {
  }

  override fun onSkippedAd() {
    channel.invokeMethod("onSkipped", null, NoOpResult("onSkippedAd", viewId))
  }

  override fun onSplashAdLoad(ad: TTSplashAd) {
    val container = advertView.findViewById<ViewGroup>(android.R.id.content)
    // The Toutiao ad's view goes into the content container, and this object then receives its
    // click, skip and time-over events.
    container.addView(ad.splashView)
    ad.setSplashInteractionListener(this)
  }

  override fun onSplashScreenAdLoad(ad: KsSplashScreenAd?) {
    if (ad == null) {
      // A null Kwai ad is reported through onAdShowError with code -1.
      onAdShowError(-1, "Ad is empty")
      return
    }
    // Because this object is passed as the interaction listener, Kwai clicks, show end, errors and
    // skips come back to this view.
    advertView.findViewById<ViewGroup>(android.R.id.content).addView(
      ad.getView(activity, this)
    )
  }

  override fun onTimeout() {
    channel.invokeMethod("onDismissed", null, NoOpResult("onTimeout", viewId))
  }

  /**
   * Reply sink for invokeMethod; it ignores success, error and notImplemented.
   */
  class NoOpResult(method: String, viewId: Int) : MethodChannel.Result {
    override fun success(result: Any?) {
    }

    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
    }

    override fun notImplemented() {
    }

  }

  private class SkipClickListener(private val button: Button, private val platformView: SplashPlatformView) : View.OnClickListener {
    override fun onClick(v: View?) {
      // A nested class may use the outer view's private channel; it sends onSkip, which is
      // separate from the SDK-driven onSkipped.
      platformView.channel.invokeMethod("onSkip", null, NoOpResult("onClickJump", button.id))
    }
  }

}
