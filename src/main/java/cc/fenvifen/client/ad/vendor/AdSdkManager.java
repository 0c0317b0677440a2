package cc.fenvifen.client.ad.vendor;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Holds the Toutiao ad manager. NativeAdManager.initializer.init sets it up at start, before any
 * ad is asked for.
 */
public final class AdSdkManager {
    private static TTAdManager adManager;

    private AdSdkManager() {
    }

    public static void init(Context context) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
