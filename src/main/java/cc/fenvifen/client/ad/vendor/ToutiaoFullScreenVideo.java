/*
 * Requests and plays an SDK full-screen video ad, serving as both the load callback and the
 * playback callback. load() asks for one ad, using the slot id from resources, unless a request is
 * under way. show() plays the held ad, or sets showPending and loads so that the arrival callback
 * plays it. The listener hears onShow on each arrival, onLoaded when playback starts, onClose on a
 * bar click, onError on a failed load, and onProgress with rewardProgress on skip and on close.
 * rewardProgress is reset to 0 at each start and set to 1 on completion, so closing after a full
 * play reports 1 and a skip reports 0.
 */
package cc.fenvifen.client.ad.vendor;

import android.app.Activity;

import client.android.com.wejob.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import cc.fenvifen.client.ad.AdLoader;

public final class ToutiaoFullScreenVideo
    implements AdLoader,
    TTAdNative.FullScreenVideoAdListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    private final Activity activity;
    private final TTAdNative adNative;
    private final AdLoader.ProgressListener listener;
    private TTFullScreenVideoAd videoAd;
    private boolean loading;
    private boolean showPending;
    private float rewardProgress;

    public ToutiaoFullScreenVideo(Activity activity, TTAdNative adNative, AdLoader.ProgressListener listener) {
        this.activity = activity;
        this.adNative = adNative;
        this.listener = listener;
    }

    @Override
    public void load() {
        // Repeated calls are dropped until onError or onFullScreenVideoAdLoad clears loading.
        if (loading) {
            return;
        }
        loading = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(activity.getString(R.string.tt_videos_pos_id))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setOrientation(1)
            .build();
        adNative.loadFullScreenVideoAd(slot, this);
    }


    @Override
    public void show() {
        // No ad yet, or it was played: showing is deferred until onFullScreenVideoAdLoad.
        if (videoAd == null) {
            showPending = true;
            load();
        } else {
            // With an unplayed ad present, the SDK shows it; no new ad is requested, and no show is
            // left pending for the next one.
            showPending = false;
            videoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onError(int code, String message) {
        loading = false;
        if (listener != null) {
            listener.onError(this, code, message);
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        videoAd = ad;
        // Attached before any play so playback events reach this object.
        videoAd.setFullScreenVideoAdInteractionListener(this);
        loading = false;
        if (showPending) {
            videoAd.showFullScreenVideoAd(activity);
        }
        showPending = false;
        if (listener != null) {
            // Sent on every arrival, whether or not a show was waiting.
            listener.onShow(this);
        }
    }

    @Override
    public void onFullScreenVideoCached() {
    }

    @Override
    public void onAdShow() {
        loading = false;
        rewardProgress = 0;
        if (listener != null) {
            listener.onLoaded(this);
        }
    }


    @Override
    public void onAdVideoBarClick() {
        if (listener != null) {
            listener.onClose(this);
        }
    }

    @Override
    public void onAdClose() {
        loading = false;
        // The ad is used up, so the next show() asks for a new one.
        videoAd = null;
        if (listener != null) {
            listener.onProgress(this, rewardProgress);
        }
    }


    @Override
    public void onSkippedVideo() {
        // A skip reports the progress so far, which is 0 unless completion was already seen.
        loading = false;
        if (listener != null) {
            listener.onProgress(this, rewardProgress);
        }
    }

    @Override
    public void onVideoComplete() {
        loading = false;
        rewardProgress = 1;
    }
}
