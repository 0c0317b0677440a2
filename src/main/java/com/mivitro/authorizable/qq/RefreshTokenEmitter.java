package com.mivitro.authorizable.qq;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

final class RefreshTokenEmitter<T> implements SingleOnSubscribe<JSONObject> {

    final String refreshToken;
    final JSONObject json;

    RefreshTokenEmitter(String refreshToken, JSONObject json) {
        this.refreshToken = refreshToken;
        this.json = json;
    }

    @Override
    public void subscribe(SingleEmitter<JSONObject> it) throws Exception {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        String url = String.format(WeChatAuth.api(WeChatAuth.ITEM_API_REFRESH_ACCESS), WeChatAuth.fetchAppId(weChatAuth),
                refreshToken);
        String requestLog = "handleAuthOk: request refresh " + url;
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
            String responseLog = "handleAuthOk: request refresh " + json.toString(4);
            if (json.has("errcode")) {
                it.onError(new Exception("WeChat refresh token: " + json.optString("errmsg") + " (" + json.getInt("errcode") + ")"));
            } else {
                json.put("access", this.json);
                it.onSuccess(json);
            }
        } else {
            String failureLog = "handleAuthOk: request refresh " + response;
            response.close();
            it.onError(new Exception(response.message()));
        }
    }
}
