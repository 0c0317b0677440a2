/*
 * Common contract of the QQ and WeChat sign-in services, whose companion init sets up both at
 * once.
 */
package com.mivitro.authorizable

import android.content.Context
import com.mivitro.authorizable.qq.QQLoginManager
import com.mivitro.authorizable.qq.WeChatAuth

/**
 * A sign-in service (QQLoginManager, WeChatAuth). Call init once before using either.
 */
interface Authorizer {
    fun isInstalled(): Boolean

    fun login(params: Map<String, Any?>?, listener: AuthorizeListener?): AuthorizeSession?

    fun logout(callback: AuthorizeAction?): AuthorizeResult?

    companion object {
        // Sets up QQ with its key, then WeChat with its id and secret, from the same context.
        fun init(context: Context, qqAppKey: String, wechatAppId: String, wechatSecret: String) {
            QQLoginManager.init(context, qqAppKey)
            WeChatAuth.instance.init(context, wechatAppId, wechatSecret)
        }
    }
}
