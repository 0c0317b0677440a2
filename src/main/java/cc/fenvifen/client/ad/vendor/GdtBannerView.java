/*
 * Wraps an SDK native express ad view as an AdView and adds it full-width at a fixed height in the
 * constructor. refresh() asks that view to render, destroy() destroys it, and detaching from the
 * window calls destroy() first. The on... methods each map one SDK event to a listener call: click
 * to onClose, close to onReward, exposure to onClick, render failure to onError and render success
 * to onLoaded. The rest do nothing. Each mapping runs only while enabled is true and a listener is
 * set.
 */
package cc.fenvifen.client.ad.vendor;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;

import cc.fenvifen.client.ad.AdView;
import cc.fenvifen.client.util.MiscUtilsKt;

public final class GdtBannerView extends AdView {
    private final NativeExpressADView adView;
    private AdView.AdViewListener listener;
    /**
     * Compile-time false, so as written none of the callbacks below reach the listener.
     */
    private final static boolean enabled = false;

    public GdtBannerView(Context context, NativeExpressADView adView) {
        super(context);
        this.adView = adView;
        // The ad fills the parent's width; the height is a fixed 90dp converted to pixels for
        // this screen.
        int height = MiscUtilsKt.dp2px(context.getResources(), 90.0F);
        addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void load() {

    }

    @Override
    public void refresh() {
        adView.render();
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public final NativeExpressADView getAdView() {
        return adView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the SDK view whenever the banner leaves the window.
        destroy();
        super.onDetachedFromWindow();
    }

    public final void onADClicked(NativeExpressADView view) {
        if (enabled) {
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    public final void onADCloseOverlay(NativeExpressADView view) {

    }

    public final void onADClosed(NativeExpressADView view) {
        if (enabled) {
            if (listener != null) {
                listener.onReward(this);
            }
        }
    }

    public final void onADExposure(NativeExpressADView view) {
        if (enabled) {
            if (listener != null) {
                listener.onClick(this);
            }
        }
    }

    public final void onADLeftApplication(NativeExpressADView view) {

    }

    public final void onADOpenOverlay(NativeExpressADView view) {

    }

    public final void onRenderFail(NativeExpressADView view) {
        if (enabled) {
            if (listener != null) {
                // This callback carries no code or message, so a fixed code and text are reported.
                listener.onError(this, -99, "gdt banner not error message");
            }
        }
    }

    public final void onRenderSuccess(NativeExpressADView view) {
        if (enabled) {
            if (listener != null) {
                listener.onLoaded(this);
            }
        }
    }
}
