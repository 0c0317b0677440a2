// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: a full-screen video ad.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in has no play settings. */
    public void showFullScreenVideoAd(Activity activity, Object config) {
        AdPage.show(activity, () -> listener.onAdClicked(), () -> listener.onVideoPlayEnd(),
                () -> listener.onPageDismiss());
        listener.onVideoPlayStart();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }
}
