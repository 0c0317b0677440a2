package cc.fenvifen.client.ad.vendor;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import cc.fenvifen.client.ad.AdView;
import cc.fenvifen.client.util.MiscUtilsKt;

/**
 * Wraps a loaded express banner at full width and 80dp height. The ad's events go straight to the
 * listener.
 */
public final class ToutiaoBannerView extends AdView {
    private final TTNativeExpressAd mInitial;
    private AdViewListener listener;
    private final static boolean enabled = false;
    public ToutiaoBannerView(Context context, TTNativeExpressAd initial) {
        super(context);
        // bind listener.
        initial.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View adView, int adType) {
                if (enabled) {
                    String text = "onAdClicked: " + adType;
                }
                if (listener != null) {
                    listener.onClose(ToutiaoBannerView.this);
                }
            }

            @Override
            public void onAdShow(View adView, int adType) {
                if (enabled) {
                    String text = "onAdShow: " + adType;
                }
                if (listener != null) {
                    listener.onLoaded(ToutiaoBannerView.this);
                }
            }

            // Nothing to attach here: the express view was already added in the constructor.
            @Override
            public void onRenderSuccess(View adView, float width, float height) {
                if (enabled) {
                    String text = "onRenderSuccess: " + width + ", " + height;
                }
            }

            @Override
            public void onRenderFail(View adView, String msg, int code) {
                if (enabled) {
                    String text = "onRenderFail: " + msg + ", " + code;
                }
                if (listener != null) {
                    listener.onError(ToutiaoBannerView.this, code, msg);
                }
            }

            // Dismissal of the banner is reported as onReward.
            @Override
            public void onAdDismiss() {
                if (listener != null) {
                    listener.onReward(ToutiaoBannerView.this);
                }
            }
        });
        // The callbacks above read the listener field when an event fires. A listener set later
        // still receives events, and events that arrive before it is set are dropped.
        mInitial = initial;
        int height = MiscUtilsKt.dp2px(context.getResources(), 80.0F);
        addView(initial.getExpressAdView(), new FrameLayout.LayoutParams(-1, height));
    }

    @Override
    public void load() {

    }

    @Override
    public void refresh() {
        // Rendering is what triggers onRenderSuccess or onRenderFail above.
        mInitial.render();
    }

    @Override
    public void destroy() {
        mInitial.destroy();
    }

    public final TTNativeExpressAd getInitial() {
        return mInitial;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the ad whenever the banner leaves the window, before the superclass detach
        // runs.
        destroy();
        super.onDetachedFromWindow();
    }

    @Override
    public void setListener(AdViewListener l) {
        listener = l;
    }
}
