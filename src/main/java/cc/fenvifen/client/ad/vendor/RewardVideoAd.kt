/*
 * Loads one rewarded video ad through the KsAdSDK and forwards its events to a single
 * ProgressListener. load() requests an ad for a scene built from a numeric string resource, and
 * the SDK answers with onRewardVideoAdLoad or onError. A successful load keeps the first ad,
 * registers this object for interaction events and calls onShow, after which the caller runs
 * show() with an Activity context. rewardProgress becomes 1 only when the SDK calls onRewardVerify
 * and is reported to the listener when the ad page is dismissed.
 */
package cc.fenvifen.client.ad.vendor

import android.app.Activity
import android.content.Context
import cc.fenvifen.client.ad.AdLoader
import client.android.com.wejob.R
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene

class RewardVideoAd(private val context: Context) : AdLoader,
    KsLoadManager.RewardVideoAdListener, KsRewardVideoAd.RewardAdInteractionListener {

    /**
     * Null means load() has never run or its request failed. Any non-null value blocks later calls,
     * so one instance holds at most one ad.
     */
    private var loadStarted: Boolean? = null
    /**
     * Set only by onRewardVideoAdLoad; until then show() has no effect.
     */
    private var ad: KsRewardVideoAd? = null
    private var callback: AdLoader.ProgressListener? = null
    /**
     * Reward depends on onRewardVerify, not on the video reaching its end; onVideoPlayEnd leaves
     * this unchanged.
     */
    private var rewardProgress: Float = 0f

    private fun log(s: String) {}

    override fun load() {
        log("load: ")
        if (null != loadStarted) return
        loadStarted = false
        // toLong() throws NumberFormatException if the reward position id resource is not a
        // number.
        KsAdSDK.getLoadManager()
            .loadRewardVideoAd(
                KsScene.Builder(context.getString(R.string.kwai_reward_pos_id).toLong()).build(),
                this
            )
    }

    fun setCallback(callback: AdLoader.ProgressListener?) {
        this.callback = callback
    }

    override fun destroy() {
        log("destroy: ")
        // The ad and the loadStarted guard are kept, so this instance cannot load again.
        this.callback = null
    }

    override fun onAdClicked() {
        log("onAdClicked: ")
        callback?.onClick(this)
    }

    override fun onError(code: Int, message: String?) {
        log("onError: $code, $message")
        // Clearing the guard is what allows a retry after a failed request.
        loadStarted = null
        callback?.onError(this, code, message)
    }

    override fun onPageDismiss() {
        log("onPageDismiss: ")
        // Reports 1f if the reward was verified before the page closed, otherwise 0f.
        callback?.onProgress(this, rewardProgress)
    }

    override fun onRequestResult(adNumber: Int) {
        log("onRequestResult: $adNumber")
    }

    override fun onRewardVerify() {
        log("onRewardVerify: ")
        this.rewardProgress = 1.0f
    }

    override fun onRewardVideoAdLoad(list: MutableList<KsRewardVideoAd>?) {
        log("onRewardVideoAdLoad: $list")
        if (null != list && list.isNotEmpty()) {
            list.first().let {
                it.setRewardAdInteractionListener(this)
                this.ad = it
                callback?.onShow(this)
            }
        } else {
            // Code -1 marks an empty result; the guard is left set.
            callback?.onError(this, -1, "Loaded empty")
        }
    }

    override fun onVideoPlayEnd() {
        log("onVideoPlayEnd: ")
    }

    override fun onVideoPlayError(code: Int, extra: Int) {
        log("onVideoPlayError: $code, $extra")
    }

    override fun onVideoPlayStart() {
        log("onVideoPlayStart: ")
    }

    override fun show() {
        log("show: ")
        // Throws ClassCastException when the stored context is not an Activity.
        this.ad?.showRewardVideoAd(context as Activity, null)
    }
}
