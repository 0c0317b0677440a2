package cc.fenvifen.client.ad.vendor;

import android.app.Activity;

import client.android.com.wejob.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import cc.fenvifen.client.ad.AdLoader;

/**
 * Requests its single reward video in the constructor. load() and show() either act on that ad or
 * queue the request until the ad arrives.
 */
public class ToutiaoRewardVideo implements AdLoader, TTRewardVideoAd.RewardAdInteractionListener {
    private boolean showPending;
    private boolean loadPending;
    private Activity activity;
    private AdLoader.ProgressListener listener;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private int rewardStatus;
    public ToutiaoRewardVideo(Activity activity, TTAdNative adNative, AdLoader.ProgressListener listener) {
        rewardStatus = 0;
        this.activity = activity;
        this.listener = listener;
        this.adNative = adNative;

        int slotId = R.string.tt_reward_pos_id;
        // This is the only request made. After a load error, rewardVideoAd stays null and load()
        // or show() only set pending flags.
        adNative.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId(activity.getString(slotId))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("积分") // 奖励的名称
                .setRewardAmount(1)  // 奖励的数量
                .setUserID("user123")// 用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1)
                .build(),
            new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                String text = "onError.load: " + code + ", " + message;
                if (ToutiaoRewardVideo.this.listener != null) {
                    ToutiaoRewardVideo.this.listener.onError(ToutiaoRewardVideo.this, code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                String text = "onRewardVideoAdLoad.load: " + ToutiaoRewardVideo.this.showPending;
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
        // Fetches nothing; it reports readiness now, or once the ad arrives.
        if (rewardVideoAd != null) {
            if (listener != null) {
                listener.onShow(this);
            }
        } else {
            loadPending = true;
        }
    }

    @Override
    public void show() {
        if (rewardVideoAd == null) {
            showPending = true;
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
        // A close always reports progress 1, whatever rewardStatus holds.
        rewardStatus = 1;
        if (listener != null) {
            listener.onProgress(this, 1);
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
        String text = "onRewardVerify: " + amount;
        // Overwrites the 1 set on completion with the verified amount, so an amount of 0 leaves it
        // at 0.
        rewardStatus = amount;
    }

    @Override
    public void onSkippedVideo() {

    }
}
