/*
 * Provider contract for posting content through a platform and reporting back via AdCallback, plus
 * a factory reached through Companion. forType maps platform codes 2 to 5 to four singleton share
 * targets and any other code to a fresh NotImplementedAd. cacheImage turns an image reference into
 * a file Uri, downloading remote images first.
 */
package cc.fenvifen.client.ad;

import android.content.Context;
import android.net.Uri;

import cc.fenvifen.client.share.QqShareTarget;
import cc.fenvifen.client.share.QzoneShareTarget;
import cc.fenvifen.client.share.WechatMomentsTarget;
import cc.fenvifen.client.share.WechatSessionTarget;
import cc.fenvifen.client.util.Md5Util;

import kotlin.io.ByteStreamsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

public interface AdProvider {

    /**
     * Same singleton as AdProviderFactory.INSTANCE, exposed on the interface for callers.
     */
    AdProviderFactory Companion = AdProviderFactory.INSTANCE;

    boolean isLoaded();

    /**
     * @param link shared link
     * @param title shared title
     * @param extraData extra data
     * @param callback result callback
     * @return AdHandle
     */
    AdHandle load(String link, String title, Map<String, ?> extraData, AdCallback callback);

    AdHandle show(String url, String title, Map<String, ?> extraData, AdCallback callback) throws IOException;

    final class AdProviderFactory {

        static final AdProviderFactory INSTANCE = new AdProviderFactory();

        private AdProviderFactory() {
        }

        /**
         * @param platform platform code; codes other than 2 to 5 give a provider that is not implemented
         * @return platform sdk
         */
        public AdProvider forType(int platform) {
            switch (platform) {
                case 2:
                    return QzoneShareTarget.INSTANCE;
                case 3:
                    return QqShareTarget.INSTANCE;
                case 4:
                    return WechatSessionTarget.INSTANCE;
                case 5:
                    return WechatMomentsTarget.INSTANCE;
            }
            // A new instance on each call, whose load and show throw NotImplementedError.
            return new NotImplementedAd();
        }

        /**
         * Returns a file Uri for url; http(s) URLs are first downloaded into the external cache dir.
         */
        public Uri cacheImage(Context context, String url) throws IOException {
            if (url.matches("https?://.*")) {
                FileOutputStream fos = null;
                InputStream ins = null;
                try {
                    // Named from Md5Util.md5 of the URL, so the same URL maps to the same file and
                    // overwrites it.
                    File file = new File(context.getExternalCacheDir(), Md5Util.md5(url) + ".jpg");
                    fos = new FileOutputStream(file);
                    ins = new URL(url).openStream();
                    // Reads the whole response into memory before writing it out.
                    fos.write(ByteStreamsKt.readBytes(ins));
                    return Objects.requireNonNull(Uri.fromFile(file), "Uri.fromFile(file)");
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                }
            } else if (url.matches("file://.*")) {
                return Objects.requireNonNull(Uri.parse(url), "Uri.parse(url)");
            } else {
                return Objects.requireNonNull(Uri.fromFile(new File(url)), "Uri.fromFile(new File(url))");
            }
        }

    }
}
