// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: signs in and shares to Qzone through the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login and shareToQzone start the QQ app for a result, with the request's values as extras and
 * the action QQ_PACKAGE + ".LOGIN" or ".SHARE_TO_QZONE". QQ answers RESULT_OK with the JSON answer
 * under "response" or a message under "error"; any other result code is a cancel. The host hands
 * the result to onActivityResultData with the listener to tell.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        start(activity, ".LOGIN", params, REQUEST_LOGIN);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, ".SHARE_TO_QZONE", params, REQUEST_QZONE_SHARE);
    }

    private void start(Activity activity, String action, Bundle params, int requestCode) {
        activity.startActivityForResult(new Intent(QQ_PACKAGE + action).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", token.getAppId()), requestCode);
    }

    /** Tells the listener how a login or Qzone share ended; false for other requests. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError(data.getStringExtra("error")));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("response"))));
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
        return true;
    }
}
