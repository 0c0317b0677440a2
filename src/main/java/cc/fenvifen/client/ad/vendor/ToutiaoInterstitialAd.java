/*
 * Loads an SDK interstitial express ad and shows it as a popup over the activity, serving as both
 * the load and the interaction callback. load() requests a single ad of a set size unless a
 * request is under way. show() renders the held ad, or sets showPending and loads so the arrival
 * callback renders it. Display takes two steps: render() first, then onRenderSuccess calls
 * showInteractionExpressAd. The listener hears onShow on arrival, onLoaded when shown, onClose on
 * a click, onError on load or render failure, and onProgress of 1 on dismissal. The held ad is
 * never cleared, so once one has arrived show() does not request another.
 */
package cc.fenvifen.client.ad.vendor;

import android.app.Activity;
import android.view.View;

import client.android.com.wejob.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import cc.fenvifen.client.ad.AdLoader;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ToutiaoInterstitialAd implements AdLoader, TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener {
    private final TTAdNative adNative;
    private final Activity activity;
    private final ProgressListener listener;
    private boolean loading;
    private boolean showPending;
    private TTNativeExpressAd expressAd;
    public ToutiaoInterstitialAd(Activity activity, TTAdNative adNative, ProgressListener listener) {
        this.activity = activity;
        this.adNative = adNative;
        this.listener = listener;
    }
    @Override
    public void load() {
        // Drops repeated calls until onError or onNativeExpressAdLoad clears loading.
        if (loading) return;
        loading = true;
        AdSlot slot = new AdSlot.Builder()
            .setCodeId(activity.getString(R.string.tt_inters_pos_id))
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(320, 400)
            .setImageAcceptedSize(640, 320)
            .build();
        adNative.loadInteractionExpressAd(slot, this);
    }

    @Override
    public void show() {
        if (expressAd == null) {
            showPending = true;
            load();
        } else {
            // With an ad in hand, each show() renders it again; display still waits for
            // onRenderSuccess. No show is left pending for the next ad.
            showPending = false;
            expressAd.render();
        }
    }

    @Override
    public void destroy() {
        // Null until the first ad arrives, so destroy() before then does nothing.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onError(int code, String message) {
        loading = false;
        if (listener != null) {
            listener.onError(this, code, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // One ad was requested, so only the first is used; Kotlin's first throws on an empty list.
        expressAd = CollectionsKt.first(list);
        expressAd.setExpressInteractionListener(this);
        loading = false;
        if (showPending) {
            expressAd.render();
        }
        showPending = false;
        if (listener != null) {
            // Sent on every arrival, whether or not a show was waiting.
            listener.onShow(this);
        }
    }

    @Override
    public void onAdClicked(View adView, int adType) {
        if (listener != null) {
            listener.onClose(this);
        }
    }

    @Override
    public void onAdShow(View adView, int adType) {
        loading = false;
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onRenderSuccess(View adView, float width, float height) {
        loading = false;
        if (expressAd != null) {
            // This is the only place the popup is opened.
            expressAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    public void onRenderFail(View adView, String extra, int code) {
        // Clears loading and reports the failure; the ad is kept, so the next show() renders the
        // same ad again.
        loading = false;
        if (listener != null) {
            listener.onError(this, code, extra);
        }
    }

    @Override
    public void onAdDismiss() {
        loading = false;
        if (listener != null) {
            listener.onProgress(this, 1);
        }
    }
}
