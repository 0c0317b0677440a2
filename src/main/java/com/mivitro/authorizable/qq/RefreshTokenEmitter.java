/*
 * Carries out the second network step of the login chain. It trades the refresh token from the
 * access reply for a refreshed token JSON, then attaches the original access reply under the key
 * "access" so the next step can still read it. Failure rules match the access step: an HTTP error,
 * a missing body or an errcode key each fail the Single.
 */
package com.mivitro.authorizable.qq;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

final class RefreshTokenEmitter implements SingleOnSubscribe<JSONObject> {

    /**
     * The refresh token that RefreshTokenMapper took from the access reply.
     */
    final String refreshToken;
    /**
     * The whole access reply, carried unchanged into the emitted result.
     */
    final JSONObject access;

    RefreshTokenEmitter(String refreshToken, JSONObject access) {
        this.refreshToken = refreshToken;
        this.access = access;
    }

    @Override
    public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        // Placeholder 1 is the app id and placeholder 2 is the refresh token; this call sends no
        // secret.
        String url = String.format(WeChatAuth.api(WeChatAuth.ITEM_API_REFRESH_ACCESS), WeChatAuth.fetchAppId(weChatAuth),
                refreshToken);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = WeChatAuth.httpClient(weChatAuth).newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            String result = body != null ? body.string() : null;
            if (result == null) {
                result = "{\"errcode\":-99999,\"errmsg\":\"no response body\"}";
            }
            JSONObject json = new JSONObject(result);
            if (json.has("errcode")) {
                emitter.onError(new Exception("WeChat refresh token: " + json.optString("errmsg") + " (" + json.getInt("errcode") + ")"));
            } else {
                // UserInfoMapper later reads access.access_token from this nested object.
                json.put("access", access);
                emitter.onSuccess(json);
            }
        } else {
            response.close();
            emitter.onError(new Exception(response.message()));
        }
    }
}
