package cc.fenvifen.client.ad;

import android.content.Intent;

/**
 * Returned by AdProvider.load and show, and tied to that single request.
 */
public interface AdHandle {
    void cancel();

    /**
     * @param requestCode Request code.
     * @param resultCode Result code.
     * @param data Result data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
