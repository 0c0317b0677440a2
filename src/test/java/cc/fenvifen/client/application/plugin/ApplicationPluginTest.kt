/*
 * Exercises the application plugin over its method channel on a FlutterActivity hosted by
 * Robolectric. It covers device queries, share image generation, media scan broadcasts, the book
 * reader bridge and the URL page, plus the reader's calls into Dart. RxJava's io scheduler is
 * swapped for a trampoline so background work runs inline, and send drains the main looper after
 * each call. Calls whose answer waits on another activity keep a getter, read after the test has
 * delivered that activity's result.
 */
package cc.fenvifen.client.application.plugin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import cc.fenvifen.client.ui.activity.ReaderActivity
import cc.fenvifen.client.ui.activity.UrlActivity
import com.github.ixronia.BookMark
import client.android.com.wejob.R
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplicationPluginTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var host: FlutterActivity
    private lateinit var dart: MethodChannel
    /**
     * One plugin instance is kept so tests can drive its lifecycle methods directly.
     */
    private val plugin = ApplicationPlugin()

    @Before
    fun setUp() {
        // Work the plugin puts on Schedulers.io() runs inline and finishes before idle returns.
        // tearDown resets this so other tests get the real scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        host = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        host.flutterEngine.plugins.add(plugin)
        dart = MethodChannel(host.flutterEngine.dartExecutor, "plugins.fenvifen.cc/application")
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Calls as Dart does; the reply is the result, "error:<code>", or "pending" while unanswered. */
    private fun send(method: String, args: Any? = null): () -> Any? {
        // Captured by the returned lambda, so reading it later sees a reply that arrived after an
        // activity result.
        var reply: Any? = "pending"
        dart.invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        shadowOf(getMainLooper()).idle()
        // Returning a getter rather than the value lets a test send, act on a started activity,
        // and read the reply afterwards.
        return { reply }
    }

    private fun call(method: String, args: Any? = null) = send(method, args)()

    private fun book() = File(app.filesDir, "book.txt").apply {
        // A title line, an author line, then chapter headings each followed by one line of text;
        // the parse tests expect name and author from the first two lines.
        writeText("《山行》\n作者：杜牧\n第一章 远上\n远上寒山石径斜\n第二章 白云\n白云生处有人家\n")
    }

    @Test
    fun externalStoragePathIsThePathWhileMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertEquals(Environment.getExternalStorageDirectory().path, call("externalStoragePath"))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        // Once storage is not mounted, the path is withheld and the call fails with NoFound.
        assertEquals("error:NoFound", call("externalStoragePath"))
    }

    @Test
    fun hasSimCardFollowsTheSimState() {
        // With the SIM marked absent, hasSimCard is expected to answer false.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(false, call("hasSimCard"))
    }

    @Test
    fun isDeviceRootedOnTestKeys() {
        // Build tags of test-keys are enough for the root check to answer true.
        ShadowBuild.setTags("test-keys")
        assertEquals(true, call("isDeviceRooted"))
    }

    @Test
    fun getAppInfoDescribesTheDevice() {
        // A connected wifi network is made the active one, so network is expected to read "wifi".
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val info = call("getAppInfo") as Map<*, *>
        assertEquals(setOf("imei", "imsi", "mac", "sharer", "channel", "network", "language", "displayPixels"), info.keys)
        assertEquals("wifi", info["network"])
        // displayPixels is two digit runs joined by x, such as 1080x1920.
        assertTrue((info["displayPixels"] as String).matches(Regex("\\d+x\\d+")))
    }

    @Test
    fun generateShareImageDrawsOnTheStyleTemplate() {
        val path = call("generateShareImage", mapOf("style" to "2", "title" to "邀请", "content" to "100",
                "unit" to "元", "url" to "http://localhost/invite")) as String
        val image = BitmapFactory.decodeFile(path)
        // Pixel (2, 2) lies in the style 2 template background, expected to be the colour
        // 0xDDEEFF.
        assertEquals(Color.rgb(0xDD, 0xEE, 0xFF), image.getPixel(2, 2))
        // The QR code sits below the text, from 1.025 × width.
        val top = (image.width * 1.025f).toInt()
        // Scanning the centre column over a band 0.367 × width tall from that top must meet a
        // black module. For an image 1000 px wide that is rows 1025 to 1391.
        assertTrue((top until top + (image.width * 0.367f).toInt()).any { image.getPixel(image.width / 2, it) == Color.BLACK })
        // With only a title given, generation fails with GenerateFail.
        assertEquals("error:GenerateFail", call("generateShareImage", mapOf("title" to "邀请")))
    }

    @Test
    fun broadcastPicturesAsksForAMediaScan() {
        // The path becomes a file URI on a media scanner broadcast, and the call answers null.
        assertEquals(null, call("broadcastPictures", mapOf("file" to "/sdcard/a.png")))
        val intent = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.action)
        assertEquals("file:///sdcard/a.png", intent.dataString)
    }

    @Test
    fun tryParseBookReadsNameAndAuthor() {
        assertEquals(mapOf("name" to "山行", "author" to "杜牧"), call("reader.tryParseBook", mapOf("file" to book().path)))
    }

    @Test
    fun storeBookWritesAManifestThatCleanBookRemoves() {
        // storeBook answers with the manifest's path; cleanBook on that path answers true and
        // removes the manifest's whole directory.
        val manifest = File(call("reader.storeBook", mapOf("file" to book().path)) as String)
        assertTrue(manifest.isFile)
        assertEquals(true, call("reader.cleanBook", mapOf("file" to manifest.path)))
        assertFalse(manifest.parentFile!!.exists())
    }

    @Test
    fun parseErrorsForAMissingFileOrOneThatIsNotABook() {
        // A path that does not exist and a directory both fail with ParseFail.
        assertEquals("error:ParseFail", call("reader.tryParseBook", mapOf("file" to File(app.filesDir, "none.txt").path)))
        assertEquals("error:ParseFail", call("reader.storeBook", mapOf("file" to app.filesDir.path)))
    }

    @Test
    fun startReaderAnswersWithTheBookmarkAndProgressOnFinish() {
        val manifest = call("reader.storeBook", mapOf("file" to book().path)) as String
        // BookMark(2, 0) points at chapter index 2, which the answer's bookmark is expected to
        // keep; ad-source is sent as an explicit null.
        val reply = send("reader.startReader", mapOf("reference" to manifest,
                "bookmark" to BookMark(2, 0).toMarkString(), "ad-source" to null))
        // The plugin starts the reader for a result; the test builds that activity itself from the
        // started intent.
        val started = shadowOf(host).nextStartedActivityForResult
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, started.intent).setup().get()
        // The book loads off the main thread; the first page shown sets the result.
        val deadline = System.currentTimeMillis() + 10_000
        // Real time is used: the looper is drained and the thread sleeps in 20 ms steps until the
        // reader sets a result or 10 s pass.
        while (shadowOf(reader).resultIntent == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
        reader.finish()
        // Handing the reader's result back to the host lets the plugin answer the pending
        // startReader call.
        shadowOf(host).receiveResult(started.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        shadowOf(getMainLooper()).idle()
        val answer = reply() as Map<*, *>
        assertEquals(2, BookMark.from(answer["bookmark"] as String).chapterIndex)
        val json = JSONObject(File(manifest).readText())
        // Progress is the chapter's start offset divided by the book length, both from the
        // manifest; a start of 30 in a length of 120 would give 0.25.
        assertEquals(json.getJSONArray("catalog").getJSONObject(2).getDouble("start") / json.getLong("length"), answer["progress"])
    }

    @Test
    fun startUrlShowsThePageAndAnswersOnFinish() {
        val reply = send("startUrl", mapOf("url" to "http://localhost/page"))
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(UrlActivity::class.java.name, started.intent.component!!.className)
        val page = Robolectric.buildActivity(UrlActivity::class.java, started.intent).setup().get()
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("http://localhost/page", shadowOf(web).lastLoadedUrl)
        // A picture that fails to load leaves the page loading; the page failing ends it.
        val loading = page.findViewById<View>(R.id.loading)
        // The sub-resource error comes first, while the loading view still shows, so the GONE that
        // follows can only come from the main-frame error.
        for ((mainFrame, shown) in listOf(false to View.VISIBLE, true to View.GONE)) {
            shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(if (mainFrame) "http://localhost/page" else "http://localhost/a.png")
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = mapOf<String, String>()
            }, object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "unknown host"
            })
            assertEquals(shown, loading.visibility)
        }
        page.finish()
        // The page's result carries no data, and startUrl is expected to answer null.
        shadowOf(host).receiveResult(started.intent, shadowOf(page).resultCode, null)
        shadowOf(getMainLooper()).idle()
        assertEquals(null, reply())
    }

    @Test
    fun startUrlAnswersWhenTheHostWasRecreatedMeanwhile() {
        val reply = send("startUrl", mapOf("url" to "http://localhost/page"))
        val started = shadowOf(host).nextStartedActivityForResult
        val listeners = mutableListOf<ActivityResultListener>()
        // Detaches and reattaches as on a configuration change, with a binding that only records
        // listeners, while startUrl is still pending.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(object : ActivityPluginBinding {
            override fun getActivity(): Activity = host
            override fun addActivityResultListener(listener: ActivityResultListener) { listeners += listener }
            override fun removeActivityResultListener(listener: ActivityResultListener) {}
        })
        // single() also requires exactly one result listener after reattaching; that listener must
        // answer the call made before the change.
        listeners.single().onActivityResult(started.requestCode, Activity.RESULT_OK, null)
        assertEquals(null, reply())
    }

    /** Dart's side: records the calls and answers each with reward. */
    private fun dartAnswers(reward: Map<String, Any?>): MutableList<MethodCall> {
        val calls = mutableListOf<MethodCall>()
        // A handler on the same channel receives the plugin's calls into Dart and answers each
        // with reward.
        dart.setMethodCallHandler { call, result -> calls += call; result.success(reward) }
        return calls
    }

    /**
     * Subscribes before the call, so rewards emitted later are collected.
     */
    private fun rewards() = mutableListOf<Map<String, Any?>>().also { list ->
        ReaderActivity.rewardObservable(app).subscribe { list += it }
    }

    @Test
    fun readerTickGoesToDartAndItsRewardToTheReader() {
        val calls = dartAnswers(mapOf("reward" to 5, "title" to "读书奖励", "advert" to null))
        val rewards = rewards()
        // A 30 000 ms tick with title "mark" goes to Dart as onReaderTick, and Dart's answer
        // reaches the reader's reward stream unchanged.
        ApplicationPlugin.sendTick(app, 30_000L, "mark")
        shadowOf(getMainLooper()).idle()
        assertEquals("onReaderTick", calls.single().method)
        assertEquals(mapOf("tick" to 30_000L, "title" to "mark"), calls.single().arguments)
        assertEquals(listOf(mapOf("reward" to 5, "title" to "读书奖励", "advert" to null)), rewards)
    }

    @Test
    fun readerGetRewardGoesToDartAndItsRewardToTheReader() {
        val calls = dartAnswers(mapOf("reward" to 3))
        val rewards = rewards()
        ApplicationPlugin.requestReward(app)
        shadowOf(getMainLooper()).idle()
        assertEquals("onReaderGetReward", calls.single().method)
        // Keys missing from Dart's answer reach the reader as nulls: only reward 3 was sent, yet
        // title and advert appear as null.
        assertEquals(listOf(mapOf("reward" to 3, "title" to null, "advert" to null)), rewards)
    }
}
