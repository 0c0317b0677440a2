package com.mivitro.authorizable.qq;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

final class AccessTokenEmitter<T> implements SingleOnSubscribe<JSONObject> {

    static final AccessTokenEmitter instance = new AccessTokenEmitter();

    @Override
    public void subscribe(SingleEmitter<JSONObject> it) throws Exception {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        String url = String.format(WeChatAuth.api(WeChatAuth.ITEM_API_GET_ACCESS), WeChatAuth.fetchAppId(weChatAuth),
                WeChatAuth.fetchSecret(weChatAuth), WeChatAuth.getCode(weChatAuth));
        String requestLog = "handleAuthOk: request access " + url;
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
            String responseLog = "handleAuthOk: request access " + json.toString(4);
            if (json.has("errcode")) {
                it.onError(new Exception("WeChat access token: " + json.optString("errmsg") + " (" + json.getInt("errcode") + ")"));
            } else {
                it.onSuccess(json);
            }
        } else {
            String failureLog = "handleAuthOk: request access " + response;
            response.close();
            it.onError(new Exception(response.message()));
        }
    }
}
