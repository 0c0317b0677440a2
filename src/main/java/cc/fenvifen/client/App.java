/*
 * Application startup for a Flutter-based Android app: it installs multidex support, then
 * initializes device identity, ad preferences, analytics, authorization keys and native ads, once
 * per process.
 */
package cc.fenvifen.client;

import android.content.Context;

import androidx.multidex.MultiDex;

import cc.fenvifen.client.ad.AdPrefs;
import cc.fenvifen.client.ad.NativeAdManager;
import cc.fenvifen.client.util.DeviceIdentity;

import client.android.com.wejob.R;

import com.mivitro.authorizable.Authorizer;
import com.mivitro.umeng_analytics_with_push.UmengAnalytics;

import io.flutter.app.FlutterApplication;

public final class App extends FlutterApplication {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate, so classes kept in secondary dex files can load when the
        // initializers below run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceIdentity.INSTANCE.init(this);
        // Must come before any AdPrefs read or write, which throw until both of its fields are
        // set.
        AdPrefs.INSTANCE.init(this);
        UmengAnalytics.init(this, getString(R.string.umeng_app_key), getString(R.string.umeng_secret), "yingyongbao", "cc.fenvifen.client",
                false);
        Authorizer.Companion.init(this, getString(R.string.qq_app_key), getString(R.string.wechat_app_id),
                getString(R.string.wechat_secret));
        NativeAdManager.initializer.init(this);
    }
}
