/*
 * Robolectric tests of QQ and WeChat sign-in through Authorizer. setUp initialises Authorizer with
 * test app ids and starts an activity. A QQ sign-in sends an activity for result, and the test
 * feeds QQ's answer back through the session's onActivityResult. A WeChat sign-in sends an intent
 * to WeChat, and the test answers by creating WXEntryActivity from the intent that TencentApps
 * builds. Web calls go to a LocalServer whose URL is set through the qq.api and wechat.api system
 * properties, and heard records the listener's outcome for each flow to return.
 */
package com.mivitro.authorizable

import android.app.Activity
import android.app.Application
import android.content.Intent
import cc.fenvifen.client.share.LocalServer
import cc.fenvifen.client.share.TencentApps
import client.android.com.wejob.wxapi.WXEntryActivity
import com.mivitro.authorizable.qq.QQLoginManager
import com.mivitro.authorizable.qq.WeChatAuth
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A plain Application stands in for the app's own application class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInTest {
    private lateinit var activity: Activity
    /**
     * On success this holds the AuthorizeInfo, on failure "failure: " plus the message, and on
     * cancel "cancel".
     */
    private var heard: Any? = null
    private val listener = object : AuthorizeListener {
        override fun onSuccess(authorizer: Authorizer, info: AuthorizeInfo) { heard = info }
        override fun onFailure(authorizer: Authorizer, message: String) { heard = "failure: $message" }
        override fun onCancel(authorizer: Authorizer) { heard = "cancel" }
    }

    @Before
    fun setUp() {
        Authorizer.init(RuntimeEnvironment.getApplication(), "qq-app", "wx-app", "wx-secret")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Signs in to QQ, and QQ answers resultCode with data; what the listener heard. */
    private fun qqSignIn(resultCode: Int, data: Intent?): Any? {
        heard = null
        val session = QQLoginManager.login(mapOf("activity" to activity), listener)
        val sent = shadowOf(activity).nextStartedActivityForResult
        assertEquals("get_simple_userinfo", sent.intent.getStringExtra("scope"))
        session!!.onActivityResult(sent.requestCode, resultCode, data)
        TencentApps.await { heard != null }
        return heard
    }

    /** Signs in to WeChat, and WeChat answers resp at WXEntryActivity; what the listener heard. */
    private fun weChatSignIn(resp: SendAuth.Resp): Any? {
        heard = null
        WeChatAuth.instance.login(null, listener)
        assertEquals("snsapi_userinfo", TencentApps.sentToWeChat().getStringExtra("_wxapi_sendauth_req_scope"))
        // Only create is needed, since the activity receives the answer intent when it is created.
        Robolectric.buildActivity(WXEntryActivity::class.java, TencentApps.weChatAnswers(resp)).create()
        TencentApps.await { heard != null }
        return heard
    }

    private fun qqAnswer(json: String) = Intent().putExtra("response", json)

    @Test
    fun qqSignInEndsWithTheUser() {
        TencentApps.installQQ()
        // The profile's gender "女" is expected to map to GENDER_FEMALE.
        val profile = """{"nickname":"Ann","gender":"女","figureurl_2":"http://a.example/2.png","city":"SZ"}"""
        LocalServer(mapOf("/user/get_user_info" to profile)).use { server ->
            System.setProperty("qq.api", server.url)
            val heard = qqSignIn(Activity.RESULT_OK, qqAnswer("""{"access_token":"T","expires_in":60,"openid":"O"}"""))
            // The raw field is expected to keep the token and expiry but not the openid.
            assertEquals(AuthorizeInfo(3, "O", "Ann", AuthorizeInfo.GENDER_FEMALE, null, "http://a.example/2.png", "",
                "", "SZ", """{"access_token":"T","expires_in":60}"""), heard)
            // Exactly one request, carrying the token, the QQ app id and the openid.
            assertEquals(listOf("/user/get_user_info?access_token=T&oauth_consumer_key=qq-app&openid=O"), server.requests)
        }
    }

    @Test
    fun qqSignInFailuresAndCancel() {
        // Before QQ is installed, login fails at once with the install message.
        assertEquals("failure: Please install first.", QQLoginManager.login(null, listener).let { heard })
        TencentApps.installQQ()
        // An answer without access_token fails, an error extra fails with its text, and a
        // cancelled result is a cancel.
        assertEquals("failure: QQ client not return data.", qqSignIn(Activity.RESULT_OK, qqAnswer("""{"openid":"O"}""")))
        assertEquals("failure: denied", qqSignIn(Activity.RESULT_OK, Intent().putExtra("error", "denied")))
        assertEquals("cancel", qqSignIn(Activity.RESULT_CANCELED, null))
        LocalServer(mapOf()).use { server ->
            System.setProperty("qq.api", server.url)
            val token = qqAnswer("""{"access_token":"T","expires_in":60,"openid":"O"}""")
            // The empty server answers 404, so the profile request fails with "Not Found".
            assertEquals("failure: Not Found", qqSignIn(Activity.RESULT_OK, token))
        }
    }

    @Test
    fun weChatSignInEndsWithTheUser() {
        TencentApps.installWeChat()
        LocalServer(mapOf(
            "/sns/oauth2/access_token" to """{"access_token":"A1","refresh_token":"R1","openid":"O"}""",
            "/sns/oauth2/refresh_token" to """{"access_token":"A2","refresh_token":"R2","openid":"O"}""",
            "/sns/userinfo" to """{"openid":"O","nickname":"Bo","sex":1,"headimgurl":"http://a.example/h.png"}"""
        )).use { server ->
            System.setProperty("wechat.api", server.url)
            val heard = weChatSignIn(SendAuth.Resp().apply { code = "C" }) as AuthorizeInfo
            assertEquals(AuthorizeInfo(2, "O", "Bo", AuthorizeInfo.GENDER_MALE, null, "http://a.example/h.png", "", "",
                "", heard.raw), heard)
            // The three requests come in order: code exchange, refresh with R1, then user info.
            // The user info request uses the first access token A1, not the refreshed A2. The
            // answer's sex of 1 is expected as GENDER_MALE.
            assertEquals(listOf("/sns/oauth2/access_token?appid=wx-app&secret=wx-secret&code=C&grant_type=authorization_code",
                "/sns/oauth2/refresh_token?appid=wx-app&grant_type=refresh_token&refresh_token=R1",
                "/sns/userinfo?access_token=A1&openid=O"), server.requests)
        }
    }

    @Test
    fun weChatSignInFailuresAndCancel() {
        assertEquals("failure: Please install first.", WeChatAuth.instance.login(null, listener).let { heard })
        TencentApps.installWeChat()
        LocalServer(mapOf("/sns/oauth2/access_token" to """{"errcode":40029,"errmsg":"invalid code"}""")).use { server ->
            System.setProperty("wechat.api", server.url)
            // An errcode answer fails with errmsg followed by the code in parentheses.
            assertEquals("failure: WeChat access token: invalid code (40029)",
                weChatSignIn(SendAuth.Resp().apply { code = "C" }))
        }
        // ERR_USER_CANCEL reports a cancel, while ERR_AUTH_DENIED reports a failure with the
        // response's errStr.
        assertEquals("cancel", weChatSignIn(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }))
        assertEquals("failure: denied", weChatSignIn(SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; errStr = "denied" }))
    }
}
