// Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: a banner or interstitial ad in a plain view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Counts as shown once its view is on screen; an interstitial shows it in a dialog. */
public class TTNativeExpressAd {
    private final TextView view;
    private AdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(Context context) {
        view = new TextView(context);
        view.setText("Ad");
        view.setOnClickListener(v -> listener.onAdClicked(v, 0));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    public void render() {
        // Rendering never fails here, so onRenderFail is never called, unlike the SDK, whose
        // express rendering can fail. The size passed is the view's current one, which is 0 by 0
        // before layout.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRenderSuccess(view, view.getWidth(), view.getHeight()));
    }

    public void showInteractionExpressAd(Activity activity) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onAdDismiss());
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);

        void onAdDismiss();
    }
}
