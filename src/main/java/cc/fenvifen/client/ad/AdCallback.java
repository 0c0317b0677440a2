/*
 * Outcome callbacks for a provider request; each names the AdProvider that fired it.
 */
package cc.fenvifen.client.ad;

public interface AdCallback {

    void onDismiss(AdProvider sdk);

    void onFailed(AdProvider sdk, String message);

    void onReady(AdProvider sdk);
}
