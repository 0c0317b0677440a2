package cc.fenvifen.client.share

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** The two apps and their services, as the tests of share and sign-in play them. */
object TencentApps {
    private val app get() = RuntimeEnvironment.getApplication()

    /** QQ, with the activity that QqShareTarget sends to. */
    fun installQQ() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val jump = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(jump)
        shadowOf(app.packageManager).addIntentFilterForActivity(jump,
            IntentFilter(Intent.ACTION_SEND).apply { addDataType("*/*") })
    }

    /** WeChat, signed with the key that the WeChat SDK checks for (read from the SDK). */
    fun installWeChat() {
        val sdk = javaClass.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        val key = Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(key))
        })
    }

    /** The request the WeChat SDK sent to WeChat. */
    fun sentToWeChat(): Intent = shadowOf(app).nextStartedActivity.also {
        if (it.component?.packageName != "com.tencent.mm") fail("not sent to WeChat: $it")
    }

    /** WeChat's answer, as the SDK delivers it: the intent that starts this app's WXEntryActivity. */
    fun weChatAnswers(resp: BaseResp): Intent {
        val bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; this.bundle = bundle })
        return shadowOf(app).nextStartedActivity
    }

    /** Runs the main looper until done() holds, while other threads work. */
    fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}

/**
 * A web service on 127.0.0.1: answers each path with its body from answers (else 404), and keeps the
 * request URIs and, through the default ProxySelector, the threads that connect while it runs.
 */
class LocalServer(answers: Map<String, String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    val callers = CopyOnWriteArrayList<Thread>()
    private val proxies = ProxySelector.getDefault()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            val body = answers[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy.NO_PROXY).also { callers += Thread.currentThread() }
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
    }

    override fun close() {
        server.stop(0)
        ProxySelector.setDefault(proxies)
    }
}
