/*
 * Keeps a small queue of preloaded banner and splash ads for each of three ad SDKs, hands them out
 * one at a time, and builds reward, full-screen or interstitial video loaders on request. Callers
 * take ads through pollAd. It pops from the queue for a source and, when that queue is empty,
 * starts an asynchronous request. The SDK listener callbacks in this class then wrap each result
 * and append it to the same queue. GDT views are also recorded in viewMap, so that this class, the
 * single listener given to the GDT loader, can pass each per-view event to the wrapper that owns
 * that view.
 */
package cc.fenvifen.client.ad

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import cc.fenvifen.client.ad.vendor.AdSdkManager
import cc.fenvifen.client.ad.vendor.FullScreenVideoAd
import cc.fenvifen.client.ad.vendor.GdtBannerView
import cc.fenvifen.client.ad.vendor.KsSplashView
import cc.fenvifen.client.ad.vendor.RewardVideoAd
import cc.fenvifen.client.ad.vendor.ToutiaoBannerView
import cc.fenvifen.client.ad.vendor.ToutiaoFullScreenVideo
import cc.fenvifen.client.ad.vendor.ToutiaoInterstitialAd
import cc.fenvifen.client.ad.vendor.ToutiaoRewardVideo
import cc.fenvifen.client.util.dp2px
import client.android.com.wejob.R
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.kwad.sdk.api.SdkConfig
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import java.util.LinkedList

class NativeAdManager(private val activity: Activity, private val autoLoad: Boolean = false) :
        NativeExpressAD.NativeExpressADListener, TTAdNative.NativeExpressAdListener,
        KsLoadManager.SplashScreenAdListener {

    /**
     * Number of ads asked for in each GDT and Toutiao banner request. The Kwai splash request
     * takes no count and delivers one ad per load.
     */
    private val adCount = 2

    /**
     * Built on first use, so no Toutiao loader is created until a poll, an initial load or
     * createLoader needs one.
     */
    private val ttAdNative by lazy {
        AdSdkManager.getAdManager().createAdNative(activity)
    }

    /**
     * The ad is as wide as the screen less 48dp and 150dp high. The screen is measured only once,
     * on first use. The manager passes itself as the listener, so every GDT load and view event
     * comes back to this class.
     */
    private val gdtAdNative by lazy {
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = Point()
        windowManager.defaultDisplay.getSize(outMetrics)
        val adSize = ADSize(outMetrics.x - activity.resources.dp2px(48F),
                activity.resources.dp2px(150F))
        NativeExpressAD(activity, adSize, activity.getString(R.string.gdt_app_id),
                activity.getString(R.string.gdt_banner_pos_id), this)
    }

    /**
     * Entries are added in onADLoaded and removed only in onADClosed.
     */
    private val viewMap = HashMap<NativeExpressADView, GdtBannerView>()

    /**
     * These keys are the only sources pollAd serves. Any other src gets null and starts no
     * request. pop takes from the head and the callbacks append at the tail, so ads come out in
     * the order they loaded.
     */
    private val pendingAds = mapOf(
            "gdt" to LinkedList<AdView>(),
            "toutiao" to LinkedList<AdView>(),
            "kwai" to LinkedList<AdView>()
    )

    // Takes a preloaded ad of the given source and requests new ones once its queue is empty.
    fun pollAd(src: String, size: AdView.AdSize): AdView? {
        val list = pendingAds[src]
        // The refill runs in finally, after the result is picked. So taking the last queued ad, or
        // finding the queue empty, starts the next request. That request is asynchronous, so a
        // call on an empty queue still returns null.
        return try {
            list?.let {
                if (it.isNotEmpty()) it.pop() else null
            }
        } finally {
            list?.let {
                if (it.isEmpty()) {
                    when (src) {
                        "gdt" -> gdtAdNative.loadAD(adCount)
                        "toutiao" -> ttAdNative.loadBannerExpressAd(AdSlot.Builder()
                                .setCodeId(activity.getString(R.string.tt_banner_pos_id))
                                .setSupportDeepLink(true)
                                .setExpressViewAcceptedSize(600F, 90F)
                                .setImageAcceptedSize(600, 300)
                                .setNativeAdType(AdSlot.TYPE_BANNER)
                                .setAdCount(adCount)
                                .build(), this@NativeAdManager)
                        "kwai" -> {
                            val manager = KsAdSDK.getLoadManager()
                            // The position id resource is parsed with toLong, so a non-numeric
                            // value throws from inside the finally block.
                            manager.loadSplashScreenAd(KsScene.Builder(activity.getString(R.string.kwai_splash_pos_id).toLong())
                                    .build(), this@NativeAdManager)
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefills only the Toutiao and GDT queues. The Kwai queue is filled only after pollAd finds
     * it empty.
     */
    fun loadInitialAds() {
        ttAdNative.loadBannerExpressAd(AdSlot.Builder()
                .setCodeId(activity.getString(R.string.tt_banner_pos_id))
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(600F, 90F)
                .setImageAcceptedSize(600, 300)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                .setAdCount(adCount)
                .build(), this)
        gdtAdNative.loadAD(adCount)
    }

    /**
     * This block comes after the property declarations, so pendingAds, viewMap and the lazy
     * delegates already exist when loadInitialAds runs.
     */
    init {
        if (autoLoad) {
            loadInitialAds()
        }
    }

    /**
     * Returns a new loader on each call. For Toutiao, any type other than the two video types
     * becomes an interstitial. For Kwai, anything other than a reward video becomes a full-screen
     * video. GDT and unknown sources give null.
     */
    fun createLoader(src: String, type: AdLoader.AdType, listener: AdLoader.ProgressListener?): AdLoader? =
            when (src) {
                "toutiao" -> when (type) {
                    AdLoader.AdType.RewardVideo -> ToutiaoRewardVideo(activity, ttAdNative, listener)
                    AdLoader.AdType.ScreenVideo -> ToutiaoFullScreenVideo(activity, ttAdNative, listener)
                    else -> ToutiaoInterstitialAd(activity, ttAdNative, listener)
                }
                "kwai" -> when (type) {
                    AdLoader.AdType.RewardVideo -> RewardVideoAd(activity).apply { setCallback(listener) }
                    else -> FullScreenVideoAd(activity).apply { setCallback(listener) }
                }
                else -> null
            }


    override fun onADClicked(view: NativeExpressADView) {
        viewMap[view]?.onADClicked(view)
    }

    override fun onADCloseOverlay(view: NativeExpressADView) {
        viewMap[view]?.onADCloseOverlay(view)
    }

    // A closed view gets no more callbacks, so its entry goes.
    override fun onADClosed(view: NativeExpressADView) {
        viewMap.remove(view)?.onADClosed(view)
    }

    override fun onADExposure(view: NativeExpressADView) {
        viewMap[view]?.onADExposure(view)
    }

    override fun onADLeftApplication(view: NativeExpressADView) {
        viewMap[view]?.onADLeftApplication(view)
    }

    /**
     * Each view is registered in viewMap before it is queued, so render and exposure callbacks can
     * find its wrapper. A null or empty list adds nothing.
     */
    override fun onADLoaded(views: MutableList<NativeExpressADView>?) {
        if (views != null && views.isNotEmpty()) {
            pendingAds["gdt"]!!.addAll(views.map { view ->
                GdtBannerView(activity, view).apply {
                    viewMap[view] = this
                }
            })
        }
    }

    override fun onADOpenOverlay(view: NativeExpressADView) {
        viewMap[view]?.onADOpenOverlay(view)
    }

    /**
     * A failed load adds nothing, so the queue stays empty and the next pollAd for GDT requests
     * again.
     */
    override fun onNoAD(error: AdError?) {}

    override fun onRenderFail(view: NativeExpressADView) {
        viewMap[view]?.onRenderFail(view)
    }

    override fun onRenderSuccess(view: NativeExpressADView) {
        viewMap[view]?.onRenderSuccess(view)
    }

    override fun onError(code: Int, message: String?) {
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (ads != null && ads.isNotEmpty()) {
            // Unlike GDT views, these wrappers get no viewMap entry.
            pendingAds["toutiao"]!!.addAll(ads.map {
                ToutiaoBannerView(activity, it)
            })
        }
    }


    override fun onRequestResult(adNumber: Int) {
    }

    override fun onSplashScreenAdLoad(ad: KsSplashScreenAd?) {
        // A null ad is ignored, leaving the Kwai queue empty for the next poll to refill.
        if (ad == null) return
        pendingAds["kwai"]!!.add(KsSplashView(activity, ad))
    }

    /**
     * init sets up the shared ad manager and the Kwai SDK, reading the Kwai app id and the app
     * name from resources, with debug turned off.
     */
    companion object initializer {
        fun init(context: Context) {
            AdSdkManager.init(context)

            KsAdSDK.init(context, SdkConfig.Builder()
                    .appId(context.getString(R.string.kwai_app_id))
                    .appName(context.getString(com.kwad.sdk.R.string.app_name))
                    .showNotification(true)
                    .debug(false)
                    .build())
        }
    }
}
