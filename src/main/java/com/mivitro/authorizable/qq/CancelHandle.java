/*
 * The session handle that login returns. Cancelling it disposes the running token chain and clears
 * the shared disposable, listener and session, so no later result reaches the old listener.
 */
package com.mivitro.authorizable.qq;

import android.content.Intent;

import com.mivitro.authorizable.AuthorizeSession;

public final class CancelHandle implements AuthorizeSession {

    CancelHandle() {
    }

    @Override
    public void cancel() {
        WeChatAuth instance = WeChatAuth.instance;
        io.reactivex.disposables.Disposable disposable = WeChatAuth.getDisposable(instance);
        if (disposable != null) {
            disposable.dispose();
        }
        WeChatAuth.setDisposable(instance,null);
        // Unlike WeChatAuth.reset, this drops the listener without calling onCancel.
        WeChatAuth.setListener(instance, null);
        WeChatAuth.setSession(instance,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
