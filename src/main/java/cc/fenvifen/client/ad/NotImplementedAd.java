/*
 * Fallback provider for unmatched platform codes: isLoaded is always false, and load and show
 * throw kotlin.NotImplementedError at once, ignoring their arguments.
 */
package cc.fenvifen.client.ad;

import java.util.Map;

public final class NotImplementedAd implements AdProvider {
    /**
     * Package-private, so only code in this package, such as AdProviderFactory, creates one.
     */
    NotImplementedAd() {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public AdHandle load(String link, String title, Map<String, ?> extraData, AdCallback callback) {
        throw new kotlin.NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public AdHandle show(String url, String title, Map<String, ?> extraData, AdCallback callback) {
        throw new kotlin.NotImplementedError("An operation is not implemented: not implemented");
    }
}
