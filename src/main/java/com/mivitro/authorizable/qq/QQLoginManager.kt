/*
 * Singleton that runs QQ login through the Tencent SDK and also acts as the SDK's UI listener.
 * init must be called before any other method, because they read the lateinit client and context.
 * login stores the listener and a new session; a complete SDK response leads to a user-info
 * request, and every outcome reports to the stored listener and then clears both fields.
 */
package com.mivitro.authorizable.qq

import android.app.Activity
import android.content.Context
import com.mivitro.authorizable.AuthorizeAction
import com.mivitro.authorizable.AuthorizeListener
import com.mivitro.authorizable.AuthorizeResult
import com.mivitro.authorizable.AuthorizeSession
import com.mivitro.authorizable.Authorizer
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

object QQLoginManager : Authorizer, IUiListener {
    lateinit var tencent: Tencent
        private set
    private lateinit var context: Context
    internal var callback: AuthorizeListener? = null
    internal var handle: AuthorizeSession? = null

    fun init(context: Context, appKey: String) {
        this.context = context
        this.tencent = Tencent.createInstance(appKey, context.applicationContext)
    }

    override fun isInstalled(): Boolean {
        return tencent.isQQInstalled(context)
    }

    override fun login(params: Map<String, Any?>?, listener: AuthorizeListener?): AuthorizeSession? {
        if (isInstalled()) {
            // Requires params to hold the launching Activity under the key activity, and a null
            // map throws.
            val activity = params!!["activity"] as Activity?
            tencent.login(activity, "get_simple_userinfo", this)
            callback = listener
            handle = QQLoginHandle()
            return handle
        } else {
            // When QQ is not installed, the listener is told at once and no session is returned.
            listener?.onFailure(this, "Please install first.")
            return null
        }
    }

    override fun logout(callback: AuthorizeAction?): AuthorizeResult? {
        tencent.logout(context)
        callback?.perform(this)
        return null
    }

    override fun onCancel() {
        callback?.onCancel(this)
        callback = null
        handle = null
    }

    override fun onComplete(response: Any?) {
        response as JSONObject
        // All three keys must be present; otherwise the login is reported as failed and the stored
        // state is cleared.
        if (response.has("access_token") && response.has("expires_in") && response.has("openid")) {
            val token = response.getString("access_token")
            val expire = response.getLong("expires_in")
            val openId = response.getString("openid")
            // The client keeps the token and openid so that the user-info request below is
            // authorized with them.
            tencent.setAccessToken(token, expire.toString())
            tencent.setOpenId(openId)

            val info = UserInfo(context, tencent.qqToken)
            info.getUserInfo(QQUserInfoListener(openId, token, expire))
        } else {
            callback?.onFailure(this, "QQ client not return data.")
            callback = null
            handle = null
        }
    }

    override fun onError(e: UiError?) {
        // Uses a generic message when the error or its message is null.
        callback?.onFailure(this, if (e?.errorMessage != null) e.errorMessage else "QQ login fail.")
        callback = null
        handle = null
    }

}
