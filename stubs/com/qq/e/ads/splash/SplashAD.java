// Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: a splash ad that loads and shows itself in a container.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * On the main thread once the caller's work is done, shows a plain view in the container for an
 * app and position id made of digits (else onNoAD), ticks every second and is dismissed after
 * SHOW_MILLIS. The skip view stays the caller's.
 */
public class SplashAD {
    static final long SHOW_MILLIS = 5000;

    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (!appId.matches("\\d+") || !posId.matches("\\d+")) {
                listener.onNoAD(new AdError(-1, "unknown app or position id: " + appId + ", " + posId));
                return;
            }
            TextView ad = new TextView(activity);
            ad.setText("Ad");
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad);
            listener.onADPresent();
            listener.onADExposure();
            new Runnable() {
                long left = SHOW_MILLIS;

                @Override
                public void run() {
                    if (left <= 0) {
                        listener.onADDismissed();
                        return;
                    }
                    listener.onADTick(left);
                    left -= 1000;
                    handler.postDelayed(this, 1000);
                }
            }.run();
        });
    }
}
