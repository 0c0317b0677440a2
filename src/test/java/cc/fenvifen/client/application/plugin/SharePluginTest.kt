/*
 * Tests sharing of links and images by target number: 3 goes to QQ, 2 to Qzone, 4 and 5 to WeChat
 * scenes 0 and 1. The apps are faked by TencentApps and remote pictures are served by a
 * LocalServer. RxJava io work runs on one worker thread, so share waits for that worker, drains
 * the main looper, and returns a getter. The getter waits until an answer has arrived. Each share
 * is answered only once the test delivers what the target app sends back, either as an activity
 * result or through WXEntryActivity.
 */
package cc.fenvifen.client.application.plugin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import cc.fenvifen.client.share.LocalServer
import cc.fenvifen.client.share.TencentApps
import cc.fenvifen.client.util.Md5Util
import client.android.com.wejob.wxapi.WXEntryActivity
import com.mivitro.authorizable.Authorizer
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.tauth.Tencent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharePluginTest {
    private lateinit var activity: FlutterActivity
    private lateinit var image: File
    /**
     * One thread stands in for the io scheduler, so the test knows when background steps are done
     * and can check they ran off the main thread.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(worker) }
        val app = RuntimeEnvironment.getApplication()
        // The authorizer gets its QQ and WeChat app ids and secret before the plugin is added.
        Authorizer.init(app, "qq-app", "wx-app", "wx-secret")
        activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        activity.flutterEngine.plugins.add(SharePlugin())
        // Three bytes that form no valid picture, used where a local file path is shared.
        image = File(app.cacheDir, "image.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        worker.shutdown()
    }

    /** Calls the plugin as Dart does; the answer: true, false, or "ShareFailed: message". */
    private fun share(method: String, args: Map<String, Any?>): () -> Any? {
        var answer: Any? = "none"
        MethodChannel(activity.flutterEngine.dartExecutor, "plugins.fenvifen.cc/share")
            .invokeMethod(method, args, object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(code: String, message: String?, details: Any?) { answer = "$code: $message" }
                override fun notImplemented() { answer = "notImplemented" }
            })
        // The target has run on the worker, and the main thread has taken its handle.
        worker.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Reading the answer waits, through TencentApps.await, until a result callback has
        // replaced "none".
        return { TencentApps.await { answer != "none" }; answer }
    }

    /** The pictures were downloaded, as a device allows, never on the main thread. */
    private fun assertOffTheMainThread(server: LocalServer) {
        assertTrue(server.callers.isNotEmpty())
        // The download must have been requested at least once, and never from the main looper's
        // thread.
        assertFalse(Looper.getMainLooper().thread in server.callers)
    }

    @Test
    fun linkAndImageToQQGoToQQ() {
        TencentApps.installQQ()
        LocalServer(mapOf("/pic.png" to "png")).use { server ->
            val link = share("shareLink", mapOf("target" to 3, "link" to "https://a.example/1", "title" to "T"))
            val sent = shadowOf(activity).nextStartedActivityForResult
            assertEquals("https://a.example/1", sent.intent.getStringExtra(Intent.EXTRA_TEXT))
            shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null)
            assertEquals(true, link())

            // The remote picture is first saved in the external cache under the MD5 of its URL,
            // then shared through the app's file provider. RESULT_CANCELED answers false.
            val picture = share("shareImage", mapOf("target" to 3, "path" to server.url + "/pic.png", "title" to "T"))
            val sentImage = shadowOf(activity).nextStartedActivityForResult.intent
            val uri = sentImage.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("client.android.com.wejob.fileProvider", uri.authority)
            assertEquals("png", File(activity.externalCacheDir, Md5Util.md5(server.url + "/pic.png")).readText())
            shadowOf(activity).receiveResult(sentImage, Activity.RESULT_CANCELED, null)
            assertEquals(false, picture())
            assertOffTheMainThread(server)
        }
    }

    @Test
    fun imageToQzoneGoesThroughTheQQSdk() {
        TencentApps.installQQ()
        val picture = share("shareImage", mapOf("target" to 2, "path" to image.path, "title" to "T"))
        val sent = shadowOf(activity).nextStartedActivityForResult
        // Target 2 goes through the QQ SDK with the Qzone request code and the local path in the
        // imageUrl list. An error extra in the result becomes ShareFailed with that text.
        assertEquals(Tencent.REQUEST_QZONE_SHARE, sent.requestCode)
        assertEquals(listOf(image.path), sent.intent.getStringArrayListExtra("imageUrl"))
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, Intent().putExtra("error", "denied"))
        assertEquals("ShareFailed: denied", picture())
        // TencentShare.show is not implemented.
        val link = share("shareLink", mapOf("target" to 2, "link" to "https://a.example/1", "title" to "T"))
        assertEquals("ShareFailed: An operation is not implemented: not implemented", link())
    }

    @Test
    fun linkAndImageToWeChatGoThroughTheWeChatSdk() {
        TencentApps.installWeChat()
        LocalServer(mapOf("/cover.png" to "png", "/pic.png" to "png")).use { server ->
            val link = share("shareLink", mapOf("target" to 4, "link" to "https://a.example/1", "title" to "T",
                "coverUrl" to server.url + "/cover.png", "desc" to "D"))
            val sent = TencentApps.sentToWeChat()
            // Scene 0 for target 4; the cover alone is fetched and turned into a non-empty
            // thumbnail.
            assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
            assertEquals(listOf("/cover.png"), server.requests)
            assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata")!!.isNotEmpty())
            // A response whose transaction is the link is taken as the answer to the link share,
            // giving true.
            val ok = SendMessageToWX.Resp().apply { transaction = "https://a.example/1" }
            Robolectric.buildActivity(WXEntryActivity::class.java, TencentApps.weChatAnswers(ok)).create()
            assertEquals(true, link())

            val picture = share("shareImage", mapOf("target" to 5, "path" to server.url + "/pic.png", "title" to "T"))
            val sentImage = TencentApps.sentToWeChat()
            assertEquals(1, sentImage.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
            val cancel = SendMessageToWX.Resp().apply {
                // The image request's transaction is read back from the sent intent; a user-cancel
                // code answers false, not an error.
                transaction = sentImage.getStringExtra("_wxapi_basereq_transaction"); errCode = BaseResp.ErrCode.ERR_USER_CANCEL
            }
            Robolectric.buildActivity(WXEntryActivity::class.java, TencentApps.weChatAnswers(cancel)).create()
            assertEquals(false, picture())
            assertOffTheMainThread(server)
        }
    }

    @Test
    fun weChatFilesThatAreNoPictures() {
        TencentApps.installWeChat()
        // As on a device, decoding what is no picture gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val picture = share("shareImage", mapOf("target" to 4, "path" to image.path, "title" to "T"))
        assertEquals("ShareFailed: Not an image: ${image.path}", picture())
        // Such a cover only drops the thumbnail: the link is sent.
        share("shareLink", mapOf("target" to 4, "link" to "https://a.example/1", "title" to "T", "coverUrl" to image.path))
        assertNull(TencentApps.sentToWeChat().getByteArrayExtra("_wxobject_thumbdata"))
    }

    @Test
    fun targetsNotInstalledAnswerThatFailure() {
        // With no app installed, each listed target, 9 included, fails with the same install
        // message.
        for (target in listOf(2, 3, 4, 5, 9)) {
            val link = share("shareLink", mapOf("target" to target, "link" to "https://a.example/1", "title" to "T"))
            assertEquals("ShareFailed: Please install first.", link())
        }
    }
}
