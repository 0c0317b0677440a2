/*
 * A demo screen whose button clicks ask a lazily built AdvertsManager for ads. A banner click
 * clears its container, creates a small banner for the "gdt" or "toutiao" source, starts loading
 * it, attaches the shared banner listener and adds the ad itself as a child view. The video click
 * creates and loads a toutiao interstitial that reports to the video listener. Views are found
 * through a per-activity cache keyed by id.
 */
package client.android.com.wejob.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import client.android.com.wejob.R;
import client.android.com.wejob.content.Ad;
import client.android.com.wejob.content.AdvertsManager;
import client.android.com.wejob.content.InterstitialAd;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AdvertActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Maps a view id to the View found for it; stays null until the first lookup creates it.
     */
    private HashMap viewCache;

    /**
     * Built on the first getValue call and reused after that, so every click works with the same
     * manager bound to this activity.
     */
    private final Lazy mAdvert = LazyKt.lazy(new AdvertsManagerInitializer());

    /**
     * This one listener instance is attached to every banner the screen creates.
     */
    private final BannerAdListener bannerListener = new BannerAdListener();

    private final VideoAdListener videoListener = new VideoAdListener();

    public static final class Companion {
        private Companion() {
        }
    }

    // Creates the adverts manager for this activity on first access.
    private final class AdvertsManagerInitializer extends Lambda implements Function0 {
        AdvertsManagerInitializer() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new AdvertsManager((Activity) AdvertActivity.this);
        }
    }

    private final AdvertsManager getMAdvert() {
        return (AdvertsManager) this.mAdvert.getValue();
    }

    /**
     * Checks the cache first and calls findViewById only on a miss, storing the result. A null
     * result is stored too, but because a null hit counts as a miss, that id is searched again on
     * every call.
     */
    @Override
    public final View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    /**
     * The view must be non-null or the Kotlin check throws. When the manager returns no banner,
     * the method returns early and leaves the just-cleared container empty. Tapping btn_tto_banner
     * twice removes the first banner before the second is added, so the container holds only the
     * newest one.
     */
    public final void onClick(View view) {
        Ad ad;
        FrameLayout frameLayout;
        Intrinsics.checkParameterIsNotNull(view, "v");
        switch (view.getId()) {
            case R.id.btn_gdt_banner:
                ((FrameLayout) findCachedViewById(R.id.fl_gdt_banner)).removeAllViews();
                ad = getMAdvert().createBannerAd("gdt", Ad.Size.Small);
                if (ad != null) {
                    ad.load();
                    ad.setListener(this.bannerListener);
                    frameLayout = (FrameLayout) findCachedViewById(R.id.fl_gdt_banner);
                    break;
                } else {
                    return;
                }
            case R.id.btn_tto_banner:
                ((FrameLayout) findCachedViewById(R.id.fl_tto_banner)).removeAllViews();
                ad = getMAdvert().createBannerAd("toutiao", Ad.Size.Small);
                if (ad != null) {
                    ad.load();
                    ad.setListener(this.bannerListener);
                    frameLayout = (FrameLayout) findCachedViewById(R.id.fl_tto_banner);
                    break;
                } else {
                    return;
                }
            case R.id.btn_tto_video:
                InterstitialAd interstitialAd = getMAdvert().createInterstitialAd("toutiao", InterstitialAd.Type.Interstitial, this.videoListener);
                if (interstitialAd != null) {
                    interstitialAd.load();
                    return;
                }
                return;
            default:
                return;
        }
        // Only the two banner cases reach this line, through their break; the ad object is itself
        // a View and is added to the container chosen in that case.
        frameLayout.addView((View) ad);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avert);
        // Forces the lazy manager to be created during onCreate rather than at the first click.
        getMAdvert();
    }

}
