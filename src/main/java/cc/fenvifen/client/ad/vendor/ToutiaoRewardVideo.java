package cc.fenvifen.client.ad.vendor;

import android.app.Activity;

import client.android.com.wejob.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import cc.fenvifen.client.ad.AdLoader;

/**
 * Requests a reward video in the constructor, and again in load() or show() once that one failed
 * or was played. load() and show() either act on the ad or queue the request until it arrives.
 */
public class ToutiaoRewardVideo implements AdLoader, TTRewardVideoAd.RewardAdInteractionListener {
    private boolean showPending;
    private boolean loadPending;
    private Activity activity;
    private AdLoader.ProgressListener listener;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private int rewardStatus;
    private boolean loading;
    private AdSlot slot;
    private TTAdNative.RewardVideoAdListener loadListener;
    public ToutiaoRewardVideo(Activity activity, TTAdNative adNative, AdLoader.ProgressListener listener) {
        rewardStatus = 0;
        this.activity = activity;
        this.listener = listener;
        this.adNative = adNative;

        // The slot and listener are kept for the requests that load() makes later.
        loading = true;
        adNative.loadRewardVideoAd(slot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.tt_reward_pos_id))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("积分") // 奖励的名称
                .setRewardAmount(1)  // 奖励的数量
                .setUserID("user123")// 用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1)
                .build(),
            loadListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error settles the request and what waited on it; a later load() asks again.
                ToutiaoRewardVideo.this.loading = false;
                ToutiaoRewardVideo.this.showPending = false;
                ToutiaoRewardVideo.this.loadPending = false;
                if (ToutiaoRewardVideo.this.listener != null) {
                    ToutiaoRewardVideo.this.listener.onError(ToutiaoRewardVideo.this, code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ToutiaoRewardVideo.this.loading = false;
                ToutiaoRewardVideo.this.rewardVideoAd = ad;
                ToutiaoRewardVideo.this.rewardVideoAd.setRewardAdInteractionListener(ToutiaoRewardVideo.this);
                // A pending show wins: when both were requested, the ad is shown and no onShow is
                // sent.
                if (ToutiaoRewardVideo.this.showPending) {
                    ToutiaoRewardVideo.this.rewardVideoAd.showRewardVideoAd(ToutiaoRewardVideo.this.activity);
                } else {
                    // report a load request made before the ad arrived.
                    if (ToutiaoRewardVideo.this.loadPending) {
                        if (ToutiaoRewardVideo.this.listener != null) {
                            ToutiaoRewardVideo.this.listener.onShow(ToutiaoRewardVideo.this);
                        }
                    }
                }
                // This arrival settles both pending requests, whether or not each one was acted
                // on.
                ToutiaoRewardVideo.this.showPending = false;
                ToutiaoRewardVideo.this.loadPending = false;
            }

            @Override
            public void onRewardVideoCached() {}
        });

    }

    @Override
    public void load() {
        // Reports readiness now, or once the ad arrives; without one, it asks for one unless a
        // request is under way.
        if (rewardVideoAd != null) {
            if (listener != null) {
                listener.onShow(this);
            }
        } else {
            loadPending = true;
            if (!loading) {
                loading = true;
                adNative.loadRewardVideoAd(slot, loadListener);
            }
        }
    }

    @Override
    public void show() {
        if (rewardVideoAd == null) {
            showPending = true;
            load();
        } else {
            // With the ad present, it plays at once and showPending is left untouched.
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onAdShow() {
        // Reset on every start so an earlier reward does not carry over.
        rewardStatus = 0;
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
        // Reports what this playback earned: 0 unless it completed or its reward was verified. The
        // ad is used up, so the next load() or show() asks for a new one.
        rewardVideoAd = null;
        if (listener != null) {
            listener.onProgress(this, rewardStatus);
        }
    }

    @Override
    public void onVideoComplete() {
        rewardStatus = 1; // completed.
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            // Playback errors are reported with code 0 and a fixed message.
            listener.onError(this, 0, "toutiao error");
        }
    }

    @Override
    public void onRewardVerify(boolean verify, int amount, String error) {
        // Overwrites the 1 set on completion with the verified amount, so an amount of 0 or a failed
        // verification leaves it at 0.
        rewardStatus = verify ? amount : 0;
    }

    @Override
    public void onSkippedVideo() {

    }
}
