/*
 * Carries out the first network step of the login chain. It exchanges the stored authorization
 * code, together with the app id and secret, for an access-token JSON object, then either passes
 * that object to the subscribing Single or fails it. Every input is read from WeChatAuth's static
 * state at subscription time, not when the Single is built.
 */
package com.mivitro.authorizable.qq;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

final class AccessTokenEmitter implements SingleOnSubscribe<JSONObject> {

    static final AccessTokenEmitter instance = new AccessTokenEmitter();

    @Override
    public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        // The three positional placeholders take the app id, the secret and the code, in that
        // order; api() may first replace the host.
        String url = String.format(WeChatAuth.api(WeChatAuth.ITEM_API_GET_ACCESS), WeChatAuth.fetchAppId(weChatAuth),
                WeChatAuth.fetchSecret(weChatAuth), WeChatAuth.getCode(weChatAuth));
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // execute() blocks, so this runs on whatever thread subscribes; onCodeReceived subscribes
        // on the io scheduler.
        Response response = WeChatAuth.httpClient(weChatAuth).newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            String result = body != null ? body.string() : null;
            if (result == null) {
                // A missing body is replaced by a synthetic error object, so it takes the errcode
                // branch below with the message "no response body".
                result = "{\"errcode\":-99999,\"errmsg\":\"no response body\"}";
            }
            JSONObject json = new JSONObject(result);
            // A reply with an errcode key is treated as an error even on HTTP success; the
            // exception text reads "WeChat access token: <errmsg> (<errcode>)".
            if (json.has("errcode")) {
                emitter.onError(new Exception("WeChat access token: " + json.optString("errmsg") + " (" + json.getInt("errcode") + ")"));
            } else {
                emitter.onSuccess(json);
            }
        } else {
            response.close();
            emitter.onError(new Exception(response.message()));
        }
    }
}
