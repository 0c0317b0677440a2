// Stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk), which can't be had here: the page a full-screen video plays on.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A full-screen dialog: a click on it is a click on the ad, its video ends after PLAY_MILLIS, and
 * the user closes it, before or after the end.
 */
final class AdPage {
    static final long PLAY_MILLIS = 15000;

    static void show(Activity activity, Runnable click, Runnable end, Runnable close) {
        Handler handler = new Handler(Looper.getMainLooper());
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setOnClickListener(v -> click.run());
        Dialog page = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        page.setContentView(ad);
        page.setOnDismissListener(d -> {
            handler.removeCallbacks(end);
            close.run();
        });
        page.show();
        handler.postDelayed(end, PLAY_MILLIS);
    }
}
