/*
 * The terminal success handler of the login chain, run on the main thread. It passes the user info
 * to the current listener, if one is still set, and then clears the listener and session.
 */
package com.mivitro.authorizable.qq;

import com.mivitro.authorizable.AuthorizeInfo;

import io.reactivex.functions.Consumer;

final class SuccessConsumer implements Consumer<AuthorizeInfo> {

    static final SuccessConsumer instance = new SuccessConsumer();

    @Override
    public void accept(AuthorizeInfo info) {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        // The null check covers a listener that cancel or reset has already cleared.
        if (WeChatAuth.getListener(weChatAuth) != null) {
            WeChatAuth.getListener(weChatAuth).onSuccess(weChatAuth, info);
        }
        WeChatAuth.setListener(weChatAuth, null);
        WeChatAuth.setSession(weChatAuth, null);
    }
}
