/*
 * Interstitial callbacks that each cast the item to InterstitialAd and require it to be non-null;
 * only completion does further work, by handing off to the interface's default behaviour.
 */
package client.android.com.wejob.ui;

import client.android.com.wejob.content.AdItem;
import client.android.com.wejob.content.InterstitialAd;

import kotlin.jvm.internal.Intrinsics;

public final class VideoAdListener implements InterstitialAd.Listener {
    VideoAdListener() {
    }

    @Override
    public final void onAdLoaded(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((InterstitialAd) adItem, "ad");
    }

    @Override
    public final void onAdFailed(AdItem adItem, int code, String message) {
        Intrinsics.checkParameterIsNotNull((InterstitialAd) adItem, "ad");
    }

    @Override
    public final void onAdProgress(InterstitialAd interstitialAd, float progress) {
        // Progress arrives already typed as InterstitialAd, so no cast is needed, and the value is
        // accepted and ignored.
        Intrinsics.checkParameterIsNotNull(interstitialAd, "ad");
    }

    @Override
    public final void onAdOpened(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((InterstitialAd) adItem, "ad");
    }

    @Override
    public final void onAdClosed(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((InterstitialAd) adItem, "ad");
    }

    @Override
    public final void onAdCompleted(AdItem adItem) {
        InterstitialAd interstitialAd = (InterstitialAd) adItem;
        Intrinsics.checkParameterIsNotNull(interstitialAd, "ad");
        // Forwards completion to the default declared on InterstitialAd.Listener, so whatever that
        // default does still runs even though this method is overridden.
        InterstitialAd.Listener.DefaultImpls.onAdCompleted(this, interstitialAd);
    }

    @Override
    public final void onAdClicked(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((InterstitialAd) adItem, "ad");
    }
}
