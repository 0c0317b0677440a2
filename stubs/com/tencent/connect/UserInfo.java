// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: fetches the signed-in user's profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Asks the profile service (the system property qq.api, else https://graph.qq.com) on a worker
     * thread; the listener hears the JSON answer or the failure on the main thread.
     */
    public void getUserInfo(IUiListener listener) {
        String url = System.getProperty("qq.api", "https://graph.qq.com") + "/user/get_user_info?access_token="
                + token.getAccessToken() + "&oauth_consumer_key=" + token.getAppId() + "&openid=" + token.getOpenId();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new Exception(response.message());
                }
                JSONObject json = new JSONObject(response.body().string());
                main.post(() -> listener.onComplete(json));
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(e.getMessage())));
            }
        }).start();
    }
}
