/*
 * Wraps an SDK splash ad as an AdView, and is itself the interaction listener handed to the SDK
 * when the splash view is built. The view is built on the first refresh() and fills the parent,
 * while load() only calls the empty log. SDK events go to the AdViewListener: show start as
 * onLoaded, show end and skip both as onReward, click as onClose, and show errors with their code
 * and message. destroy() only drops the listener, so later SDK events are ignored while the child
 * view stays.
 */
package cc.fenvifen.client.ad.vendor;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsSplashScreenAd;

import cc.fenvifen.client.ad.AdView;

public final class KsSplashView extends AdView
    implements KsSplashScreenAd.SplashScreenAdInteractionListener {
    private final KsSplashScreenAd splashAd;
    private AdViewListener listener;

    public KsSplashView(Context context, KsSplashScreenAd splashAd) {
        super(context);
        this.splashAd = splashAd;
    }

    private void log(String txt) {
    }

    @Override
    public void load() {
        log("load: ");
    }

    @Override
    public void refresh() {
        log("render: " + getChildCount());
        // A child already exists after the first build, so later refreshes never add a second
        // splash view.
        if (getChildCount() > 0) return;
        View splashView = splashAd.getView(getContext(), this);
        addView(splashView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void destroy() {
        log("destroy: ");
        listener = null;
    }

    public final KsSplashScreenAd getSplashAd() {
        return splashAd;
    }

    @Override
    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        log("onAdClicked: ");
        if (listener != null) {
            listener.onClose(this);
        }
    }

    @Override
    public void onAdShowError(int code, String extra) {
        log("onAdShowError: " + code + ", " + extra);
        if (listener != null) {
            listener.onError(this, code, extra);
        }
    }

    @Override
    public void onAdShowEnd() {
        log("onAdShowEnd: ");
        if (listener != null) {
            listener.onReward(this);
        }
    }

    @Override
    public void onAdShowStart() {
        log("onAdShowStart: ");
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public void onSkippedAd() {
        log("onSkippedAd: ");
        if (listener != null) {
            listener.onReward(this);
        }
    }
}
