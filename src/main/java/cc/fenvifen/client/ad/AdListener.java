/*
 * Ad events typed by the ad kind, so a listener receives the concrete ad.
 */
package cc.fenvifen.client.ad;

public interface AdListener<T extends Ad> {
    void onLoaded(T ad);

    void onClick(T ad);

    void onClose(T ad);

    void onShow(T ad);

    void onReward(T ad);

    void onError(T ad, int code, String msg);
}
