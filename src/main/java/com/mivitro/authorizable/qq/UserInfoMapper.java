/*
 * The flatMap step between the refresh and user-info calls. It takes access_token from the nested
 * "access" object that RefreshTokenEmitter attached and openid from the refresh reply, then
 * returns the user-info Single.
 */
package com.mivitro.authorizable.qq;

import com.mivitro.authorizable.AuthorizeInfo;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import org.json.JSONObject;

final class UserInfoMapper implements Function<JSONObject, SingleSource<? extends AuthorizeInfo>> {

    static final UserInfoMapper instance = new UserInfoMapper();

    @Override
    public SingleSource<? extends AuthorizeInfo> apply(JSONObject json) {
        try {
            WeChatAuth weChatAuth = WeChatAuth.instance;
            // If either key is missing, getString or getJSONObject throws; the rethrow lets
            // flatMap turn that into an error that ErrorConsumer receives.
            return WeChatAuth.userInfoSingle(weChatAuth,
                    json.getJSONObject("access").getString("access_token"),
                    json.getString("openid"),
                    json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves unchanged and unwrapped.
        throw (T) thrown;
    }
}
