/*
 * Carries out the last network step. It fetches the user profile for an access token and open id,
 * then converts the JSON into an AuthorizeInfo. The Single fails on an HTTP error, a missing body
 * or an errcode reply. The raw reply string is kept in the result alongside the parsed fields.
 */
package com.mivitro.authorizable.qq;

import com.mivitro.authorizable.AuthorizeInfo;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

final class UserInfoEmitter implements SingleOnSubscribe<AuthorizeInfo> {

    /**
     * The access token read from the nested access object by UserInfoMapper.
     */
    final String accessToken;
    final String openId;

    UserInfoEmitter(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    @Override
    public void subscribe(SingleEmitter<AuthorizeInfo> emitter) throws Exception {
        WeChatAuth weChatAuth = WeChatAuth.instance;
        // Placeholder 1 is the access token and placeholder 2 is the open id; unlike the other two
        // calls, no app credentials are sent.
        String url = String.format(WeChatAuth.api(WeChatAuth.ITEM_API_GET_USERINFO), accessToken, openId);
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
                emitter.onError(new Exception("WeChat userinfo token: " + json.optString("errmsg") + " (" + json.getInt("errcode") + ")"));
            } else {
                // This local variable shadows the openId field, so the result uses the profile's
                // own openid. openid, nickname and sex are read with get*, so a missing one throws
                // JSONException; Single.create catches that from subscribe and fails the chain.
                String openId = json.getString("openid");
                String name = json.getString("nickname");
                // For example, sex 1 maps to male, 2 to female, and 0 or any other value to
                // unknown.
                int g = json.getInt("sex");
                int gender;
                if (g == 1) {
                    gender = AuthorizeInfo.GENDER_MALE;
                } else if (g == 2) {
                    gender = AuthorizeInfo.GENDER_FEMALE;
                } else {
                    gender = AuthorizeInfo.GENDER_UNKNOWN;
                }
                // The remaining fields use opt*, which yields an empty string when a key is absent
                // instead of throwing.
                String avatar = json.optString("headimgurl");
                String country = json.optString("country");
                String province = json.optString("province");
                String city = json.optString("city");
                emitter.onSuccess(new AuthorizeInfo(2, openId, name, gender, null, avatar, country, province, city, json.toString()));
            }
        } else {
            response.close();
            emitter.onError(new Exception(response.message()));
        }
    }
}
