/*
 * The terminal error handler of the login chain, which receives errors on the main thread after
 * observeOn. It passes the failure message to the current listener, if one is set, and then clears
 * the listener and session so the login counts as finished.
 */
package com.mivitro.authorizable.qq;

import com.mivitro.authorizable.AuthorizeListener;

import io.reactivex.functions.Consumer;

final class ErrorConsumer implements Consumer<Throwable> {

    static final ErrorConsumer instance = new ErrorConsumer();

    @Override
    public void accept(Throwable error) {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        if (WeChatAuth.getListener(weChatAuth) != null) {
            AuthorizeListener listener = WeChatAuth.getListener(weChatAuth);
            String message = error.getMessage();
            // A throwable without a message falls back to a fixed text, so onFailure never
            // receives null.
            if (message == null) {
                message = "WeChat failure.";
            }
            listener.onFailure(weChatAuth, message);
        }
        WeChatAuth.setListener(weChatAuth, null);
        WeChatAuth.setSession(weChatAuth, null);
    }
}
