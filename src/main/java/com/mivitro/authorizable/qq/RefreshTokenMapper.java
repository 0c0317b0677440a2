/*
 * The flatMap step between the access and refresh calls. It pulls refresh_token out of the access
 * JSON and returns the refresh Single, handing the whole JSON along as well.
 */
package com.mivitro.authorizable.qq;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import org.json.JSONObject;

final class RefreshTokenMapper implements Function<JSONObject, SingleSource<? extends JSONObject>> {

    static final RefreshTokenMapper instance = new RefreshTokenMapper();

    @Override
    public SingleSource<? extends JSONObject> apply(JSONObject json) {
        try {
            // If refresh_token is missing, getString throws JSONException; it is rethrown so
            // flatMap fails the chain and ErrorConsumer reports it.
            return WeChatAuth.refresh(WeChatAuth.instance, json.getString("refresh_token"), json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unwrapped; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
