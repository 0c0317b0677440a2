// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: loads ads.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Answers each request on the main thread once the caller's work is done: one ad for a positive
 * position id, else onError for an unknown position id.
 */
public class KsLoadManager {
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        answer(scene, listener::onError, listener::onRequestResult, () -> listener.onSplashScreenAdLoad(new KsSplashScreenAd()));
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, listener::onError, listener::onRequestResult,
                () -> listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd())));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, listener::onError, listener::onRequestResult,
                () -> listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd())));
    }

    private static void answer(KsScene scene, ErrorListener error, CountListener count, Runnable load) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Decided locally from the position id, with no request to an ad server as the SDK
            // makes. A positive posId always reports a count of 1 and one ad, while 0 or less
            // gives onError(-1, ...).
            if (scene.posId > 0) {
                count.onRequestResult(1);
                load.run();
            } else {
                error.onError(-1, "unknown position id: " + scene.posId);
            }
        });
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private interface CountListener {
        void onRequestResult(int adNumber);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }
}
