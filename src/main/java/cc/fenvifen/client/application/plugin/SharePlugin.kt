package cc.fenvifen.client.application.plugin

import android.content.Intent
import cc.fenvifen.client.ad.AdCallback
import cc.fenvifen.client.ad.AdHandle
import cc.fenvifen.client.ad.AdProvider
import cc.fenvifen.client.share.QzoneShareTarget
import com.tencent.tauth.Tencent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Flutter plugin on channel "plugins.fenvifen.cc/share". "shareLink" (target, link, title, and
 * optional coverUrl and desc) and "shareImage" (target, path: a file path or URL, title) share to
 * the target of AdProvider.forType: 2 Qzone, 3 QQ, 4 WeChat session, 5 WeChat moments. The call
 * answers true when shared, false when cancelled, and error "ShareFailed" with the message
 * otherwise. One share at a time: a new one takes over the answer of the last. The targets run on a
 * worker thread, as they download pictures; the answer comes on the main thread.
 */
class SharePlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, AdCallback,
    PluginRegistry.ActivityResultListener {

    companion object {
        private const val CHANNEL_NAME = "plugins.fenvifen.cc/share"
        private const val ERROR_FAILED = "ShareFailed"
    }

    private var channel: MethodChannel? = null
    private var binding: ActivityPluginBinding? = null
    private var result: MethodChannel.Result? = null
    private var handle: AdHandle? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        binding?.removeActivityResultListener(this)
        binding = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "shareLink" && call.method != "shareImage") {
            result.notImplemented()
            return
        }
        val provider = AdProvider.Companion.forType(call.argument<Int>("target") ?: 0)
        this.result = result
        if (!provider.isLoaded()) {
            onFailed(provider, "Please install first.")
            return
        }
        val options = mapOf("activity" to binding?.activity,
            "coverUrl" to call.argument<String>("coverUrl"), "desc" to call.argument<String>("desc"))
        val title = call.argument<String>("title") ?: ""
        // A target without a handle gives null, which completes the Maybe empty.
        Maybe.fromCallable<AdHandle> {
            if (call.method == "shareLink") {
                provider.show(call.argument("link")!!, title, options, this)
            } else {
                provider.load(call.argument("path")!!, title, options, this)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handle = it }, { e ->
                // What a target leaves unimplemented throws NotImplementedError.
                onFailed(provider, e.message ?: e.javaClass.name)
            })
    }

    /** The target's results: AbstractShare's handle and the QQ SDK's Qzone share. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        handle?.onActivityResult(requestCode, resultCode, data)
        return Tencent.onActivityResultData(requestCode, resultCode, data, QzoneShareTarget.INSTANCE)
    }

    override fun onDismiss(sdk: AdProvider) {
        answer { success(true) }
    }

    override fun onReady(sdk: AdProvider) {
        answer { success(false) }
    }

    override fun onFailed(sdk: AdProvider, message: String) {
        answer { error(ERROR_FAILED, message, null) }
    }

    /** Gives the pending answer, once, on the main thread: a target may call back from the worker. */
    private fun answer(reply: MethodChannel.Result.() -> Unit) {
        AndroidSchedulers.mainThread().scheduleDirect {
            val result = this.result
            this.result = null
            handle = null
            result?.reply()
        }
    }
}
