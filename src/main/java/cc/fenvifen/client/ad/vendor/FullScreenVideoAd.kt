/*
 * Loads one full-screen video ad through the KsAdSDK and relays its events to a single
 * ProgressListener. load() sends a request whose scene is built from a position id in a string
 * resource, and the SDK answers through onFullScreenVideoAdLoad or onError. On success the first
 * ad is kept, this object is registered as its interaction listener, and onShow tells the listener
 * it can call show(), which needs the context to be an Activity. setCallback must come before
 * load(), since events that arrive without a listener are dropped. rewardProgress becomes 1 once
 * the video plays to its end and is reported when the ad page closes.
 */
package cc.fenvifen.client.ad.vendor

import android.app.Activity
import android.content.Context
import cc.fenvifen.client.ad.AdLoader
import client.android.com.wejob.R
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFullScreenVideoAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class FullScreenVideoAd(private val context: Context) : AdLoader,
    KsLoadManager.FullScreenVideoAdListener, KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    /**
     * Null means load() has never run or its request failed. Any non-null value blocks later calls,
     * so one instance holds at most one ad.
     */
    private var loadStarted: Boolean? = null
    /**
     * The first ad of the loaded list; show() does nothing while this is null.
     */
    private var ad: KsFullScreenVideoAd? = null
    private var callback: AdLoader.ProgressListener? = null
    /**
     * Stays 0 unless onVideoPlayEnd runs, so a skipped video reports 0f on dismiss and a fully
     * watched one reports 1f.
     */
    private var rewardProgress: Float = 0f

    private fun log(s: String) {}

    override fun load() {
        log("load: ")
        if (null != loadStarted) return
        loadStarted = false
        // The position id string is parsed with toLong(), which throws NumberFormatException if
        // the resource is not numeric.
        KsAdSDK.getLoadManager()
            .loadFullScreenVideoAd(
                KsScene.Builder(context.getString(R.string.kwai_videos_pos_id).toLong()).build(),
                this
            )
    }

    fun setCallback(callback: AdLoader.ProgressListener?) {
        this.callback = callback
    }

    override fun destroy() {
        log("destroy: ")
        // Only the listener is dropped; the ad and loadStarted stay, so a later load() on this
        // instance still returns early.
        this.callback = null
    }

    override fun onAdClicked() {
        log("onAdClicked: ")
        callback?.onClick(this)
    }

    override fun onError(code: Int, message: String?) {
        log("onError: $code, $message")
        // Resetting to null lets a later load() send a new request after a failed one.
        loadStarted = null
        callback?.onError(this, code, message)
    }

    override fun onFullScreenVideoAdLoad(list: MutableList<KsFullScreenVideoAd>?) {
        log("onFullScreenVideoAdLoad: $list")
        if (null != list && list.isNotEmpty()) {
            list.first().let {
                it.setFullScreenVideoAdInteractionListener(this)
                this.ad = it
                callback?.onShow(this)
            }
        } else {
            // An empty or null result is reported with code -1, but loadStarted stays non-null
            // here, so load() returns early afterwards.
            callback?.onError(this, -1, "Loaded empty")
        }
    }

    override fun onPageDismiss() {
        log("onPageDismiss: ")
        callback?.onProgress(this, rewardProgress)
    }

    override fun onRequestResult(adNumber: Int) {
        log("onRequestResult: $adNumber")
    }

    override fun onSkippedVideo() {
        log("onSkippedVideo: ")
    }

    override fun onVideoPlayEnd() {
        log("onVideoPlayEnd: ")
        this.rewardProgress = 1.0f
    }

    override fun onVideoPlayError(code: Int, extra: Int) {
        log("onVideoPlayError: $code, $extra")
    }

    override fun onVideoPlayStart() {
        log("onVideoPlayStart: ")
    }

    override fun show() {
        log("show: ")
        // The cast throws ClassCastException if the context given to the constructor is not an
        // Activity.
        this.ad?.showFullScreenVideoAd(context as Activity, null)
    }
}
