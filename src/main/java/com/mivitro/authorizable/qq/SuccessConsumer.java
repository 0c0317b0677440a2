package com.mivitro.authorizable.qq;

import com.mivitro.authorizable.AuthorizeInfo;

import g.a.p.c_2;

final class SuccessConsumer<T> implements c_2<AuthorizeInfo> {

    static final SuccessConsumer instance = new SuccessConsumer();

    @Override
    public void accept(AuthorizeInfo it) {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        if (WeChatAuth.getListener(weChatAuth) != null) {
            WeChatAuth.getListener(weChatAuth).onSuccess(weChatAuth, it);
        }
        WeChatAuth.setListener(weChatAuth, null);
        WeChatAuth.setSession(weChatAuth, null);
    }
}
