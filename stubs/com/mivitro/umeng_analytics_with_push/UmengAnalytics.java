// Stand-in for UmengAnalytics (com.mivitro.umeng_analytics_with_push), a wrapper of an analytics and push service that can't be had here: no service to report to, so it only logs its start.
package com.mivitro.umeng_analytics_with_push;

import android.content.Context;
import android.util.Log;

public final class UmengAnalytics {
    private UmengAnalytics() {
    }

    public static void init(Context context, String appKey, String messageSecret, String channel,
            String packageName, boolean debug) {
        Log.i("UmengAnalytics", "init " + packageName + ", channel " + channel + ", debug " + debug);
    }
}
