/*
 * Banner callbacks that each cast the item to Ad and require it to be non-null, throwing if it is
 * null, and otherwise do nothing.
 */
package client.android.com.wejob.ui;

import client.android.com.wejob.content.Ad;
import client.android.com.wejob.content.AdItem;

import kotlin.jvm.internal.Intrinsics;

public final class BannerAdListener implements Ad.AdListener {
    BannerAdListener() {
    }

    @Override
    public final void onAdLoaded(AdItem adItem) {
        // A non-null item of another AdItem type fails the cast with ClassCastException before the
        // null check runs.
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }

    @Override
    public final void onAdFailed(AdItem adItem, int code, String message) {
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }

    @Override
    public final void onAdOpened(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }

    @Override
    public final void onAdClosed(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }

    @Override
    public final void onAdCompleted(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }

    @Override
    public final void onAdClicked(AdItem adItem) {
        Intrinsics.checkParameterIsNotNull((Ad) adItem, "ad");
    }
}
