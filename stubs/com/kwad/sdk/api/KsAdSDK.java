// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here: the SDK's entry point.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    /** The stand-in needs no setting up. */
    public static void init(Context context, SdkConfig config) {
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
