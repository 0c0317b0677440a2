package com.mivitro.authorizable.qq;

import g.a.l;
import g.a.p.d_2;

import org.json.JSONObject;

final class RefreshTokenMapper<T, R> implements d_2<JSONObject, l<? extends JSONObject>> {

    static final RefreshTokenMapper instance = new RefreshTokenMapper();

    @Override
    public l<? extends JSONObject> apply(JSONObject json) {
        try {
            return WeChatAuth.refresh(WeChatAuth.instance, json.getString("refresh_token"), json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
