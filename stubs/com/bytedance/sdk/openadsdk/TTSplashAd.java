// Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: a splash ad in a plain view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/** Shows for SHOW_MILLIS from when its view is on screen, then times out. */
public class TTSplashAd {
    static final long SHOW_MILLIS = 5000;
    private final TextView view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("Ad");
        view.setOnClickListener(v -> listener.onAdClicked(v, 0));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted: the listener may be set just after the view goes on screen.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> listener.onAdShow(v, 0));
                handler.postDelayed(() -> listener.onAdTimeOver(), SHOW_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
