/*
 * Finishes a QQ login by turning the user-info response into an AuthorizeInfo for the manager's
 * stored listener, then clearing that listener and the session; errors and cancellation are passed
 * to the manager's own handlers.
 */
package com.mivitro.authorizable.qq

import com.mivitro.authorizable.AuthorizeInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

class QQUserInfoListener(
    private val openId: String,
    private val accessToken: String,
    private val expiryTime: Long
) : IUiListener {
    override fun onComplete(response: Any?) {
        val data = response as JSONObject
        val name = data.getString("nickname")
        // Only the two exact gender strings map to male and female; any other value gives unknown.
        val gender = when (data.getString("gender")) {
            "男" -> AuthorizeInfo.GENDER_MALE
            "女" -> AuthorizeInfo.GENDER_FEMALE
            else -> AuthorizeInfo.GENDER_UNKNOWN
        }
        // Prefers figureurl_2, then figureurl_1, then figureurl.
        val avatar = data.optString("figureurl_2", data.optString("figureurl_1", data.optString("figureurl")))
        // The token and its expiry from the login step are packed as a JSON string in the last
        // argument.
        QQLoginManager.callback?.onSuccess(QQLoginManager, AuthorizeInfo(
            3,
            openId,
            name,
            gender,
            null,
            avatar,
            data.optString("country"),
            data.optString("province"),
            data.optString("city"),
            JSONObject().put("access_token", accessToken).put("expires_in", expiryTime).toString()
        ))
        QQLoginManager.callback = null
        QQLoginManager.handle = null
    }

    override fun onError(error: UiError?) {
        QQLoginManager.onError(error)
    }

    override fun onCancel() {
        QQLoginManager.onCancel()
    }
}
