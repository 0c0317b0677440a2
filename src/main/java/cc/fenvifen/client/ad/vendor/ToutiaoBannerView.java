/*
 * Wraps an SDK express ad as a banner AdView: the constructor attaches an interaction listener,
 * then adds the ad's view full-width at 80dp. refresh() renders the ad, destroy() destroys it, and
 * destroy() also runs when the view leaves the window. SDK events reach the AdViewListener as show
 * to onLoaded, click to onClose, dismiss to onReward and render failure to onError. Render success
 * is ignored.
 */
package cc.fenvifen.client.ad.vendor;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import cc.fenvifen.client.ad.AdView;
import cc.fenvifen.client.util.MiscUtilsKt;

public final class ToutiaoBannerView extends AdView {
    private final TTNativeExpressAd expressAd;
    private AdViewListener listener;
    public ToutiaoBannerView(Context context, TTNativeExpressAd expressAd) {
        super(context);
        // bind listener.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View adView, int adType) {
                if (listener != null) {
                    listener.onClose(ToutiaoBannerView.this);
                }
            }

            @Override
            public void onAdShow(View adView, int adType) {
                if (listener != null) {
                    listener.onLoaded(ToutiaoBannerView.this);
                }
            }

            @Override
            public void onRenderSuccess(View adView, float width, float height) {
            }

            @Override
            public void onRenderFail(View adView, String msg, int code) {
                if (listener != null) {
                    // The SDK gives the message before the code; the listener takes the code
                    // first.
                    listener.onError(ToutiaoBannerView.this, code, msg);
                }
            }

            @Override
            public void onAdDismiss() {
                if (listener != null) {
                    listener.onReward(ToutiaoBannerView.this);
                }
            }
        });
        this.expressAd = expressAd;
        int height = MiscUtilsKt.dp2px(context.getResources(), 80.0F);
        addView(expressAd.getExpressAdView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void load() {

    }

    @Override
    public void refresh() {
        expressAd.render();
    }

    @Override
    public void destroy() {
        expressAd.destroy();
    }

    public final TTNativeExpressAd getExpressAd() {
        return expressAd;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Destroys the ad before the superclass handles detachment.
        destroy();
        super.onDetachedFromWindow();
    }

    @Override
    public void setListener(AdViewListener l) {
        listener = l;
    }
}
