/*
 * Bridges a Flutter method channel to Android code, with calls dispatched in onMethodCall by
 * method name. Each call either replies at once, starts an activity and keeps its Result until the
 * activity-result listener answers, or runs book work on an IO thread and replies on the main
 * thread. Broadcasts sent through sendTick and requestReward become an Observable in
 * observeEvents. onAttachedToEngine subscribes to it and forwards each event to Dart, and the Dart
 * reply drives ReaderActivity.showReward. appContext and channel are set on engine attach and
 * cleared on engine detach, while activity and the pending Results follow activity attach and
 * detach.
 */
package cc.fenvifen.client.application.plugin

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import cc.fenvifen.client.ui.activity.ReaderActivity
import cc.fenvifen.client.ui.activity.UrlActivity
import cc.fenvifen.client.util.DeviceIdentity
import cc.fenvifen.client.util.Md5Util
import cc.fenvifen.client.util.NetworkTypeHelper
import cc.fenvifen.client.util.RootChecker
import cc.fenvifen.client.util.TelephonyUtil
import cc.fenvifen.client.util.createQrCode
import cc.fenvifen.client.util.getChannel
import cc.fenvifen.client.util.saveCompressed

import com.github.ixronia.chapter.exportBook
import com.github.ixronia.chapter.BookInfo
import com.github.ixronia.chapter.parseBook
import com.github.ixronia.chapter.splitIntoParts

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference


import org.json.JSONException

/**
 * Flutter plugin on channel "plugins.fenvifen.cc/application". It launches the reader and URL
 * activities, reports device info, renders share images and imports books, and forwards reader
 * broadcasts to Dart.
 */
class ApplicationPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    companion object {
        /**
         * As a const false, this makes every debug log branch in the class dead code.
         */
        private const val debugEnabled = false
        private const val TAG = "ApplicationPlugin"

        /**
         * The activity-result listener uses these codes to decide which pending Result to
         * complete.
         */
        private const val READER_REQUEST_CODE = 687
        private const val URL_REQUEST_CODE = 689

        private const val CHANNEL_NAME = "plugins.fenvifen.cc/application"

        /**
         * These strings serve both as broadcast actions and as the "action" value of emitted
         * events, which onAttachedToEngine matches again.
         */
        private const val TICK_ACTION = "reader.TickAction"
        private const val REWARD_ACTION = "reader.GetRewardAction"

        // value of Context.RECEIVER_NOT_EXPORTED, available from API level 33
        private const val RECEIVER_FLAG_NOT_EXPORTED = 0x4

        /**
         * setPackage limits delivery to this app. The receiver from observeEvents turns this
         * broadcast into a map holding only "action", with no "data".
         */
        fun requestReward(context: Context) {
            context.sendBroadcast(Intent(REWARD_ACTION).setPackage(context.packageName))
        }

        /**
         * EventReceiver drops any tick below zero, so only tick >= 0 reaches Dart; for example, a
         * tick of 0 with title "x" is forwarded.
         */
        fun sendTick(context: Context, tick: Long, title: String) {
            context.sendBroadcast(Intent(TICK_ACTION).setPackage(context.packageName)
                .putExtra("tick", tick).putExtra("title", title))
        }

        /**
         * Each subscription registers its own receiver. The holder is shared by subscribe and
         * dispose, so disposing unregisters exactly the receiver that subscription registered. The
         * stream never completes on its own and ends only when disposed.
         */
        fun observeEvents(context: Context): Observable<Map<String, *>> {
            val holder = AtomicReference<BroadcastReceiver?>()
            return Observable.create(ReceiverSubscribe(holder, context))
                .doOnDispose(ReceiverDisposer(holder, context))
        }

        private class ReceiverSubscribe(private val holder: AtomicReference<BroadcastReceiver?>,
                                        private val context: Context) : ObservableOnSubscribe<Map<String, *>> {
            override fun subscribe(emitter: ObservableEmitter<Map<String, *>>) {
                // The receiver is stored before registration so ReceiverDisposer can find it.
                holder.set(EventReceiver(emitter))
                val filter = IntentFilter()
                filter.addAction(TICK_ACTION)
                filter.addAction(REWARD_ACTION)
                // From API 33 the receiver is registered with the not-exported flag, so only
                // broadcasts from this app reach it. Older levels use the flagless overload.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(holder.get(), filter, RECEIVER_FLAG_NOT_EXPORTED)
                } else {
                    context.registerReceiver(holder.get(), filter)
                }
            }

            /**
             * Maps a matching intent to {"action", "data"} and ignores every other action.
             */
            private class EventReceiver(private val emitter: ObservableEmitter<Map<String, *>>) : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    intent ?: return
                    val action = intent.action
                    if (action == TICK_ACTION) {
                        // A missing "tick" extra yields the default -1 and is dropped by the check
                        // below. "title" may still be null if its extra is absent.
                        val tick = intent.getLongExtra("tick", -1)
                        val title = intent.getStringExtra("title")
                        if (tick < 0) {
                            return
                        }
                        emitter.onNext(mapOf("action" to action,
                            "data" to mapOf("tick" to tick, "title" to title)))
                    } else if (action == REWARD_ACTION) {
                        emitter.onNext(mapOf("action" to action))
                    }
                }
            }
        }

        private class ReceiverDisposer(private val holder: AtomicReference<BroadcastReceiver?>,
                                       private val context: Context) : Action {
            override fun run() {
                // If subscribe never ran, the holder is empty and nothing is unregistered.
                holder.get()?.let {
                    context.unregisterReceiver(it)
                }
            }
        }
    }

    /**
     * Text sizes and positions are fractions of the template's width, so the layout scales with
     * the template. Identical inputs return the existing file without redrawing. A failed save
     * throws IOException; errors from opening or decoding the asset also propagate, and the caller
     * reports any of these as "GenerateFail".
     */
    private fun generateShareImage(context: Context, style: String, title: String, content: String, unit: String, url: String): File {
        val dir = context.externalCacheDir
        // cached by the MD5 of all inputs, so an existing image is reused
        val file = File(dir, "${Md5Util.md5("${url}:i:${style}:h:${title}:t:${content}:u:${unit}").uppercase()}.png")
        if (debugEnabled) Log.d(TAG, "generateImage: $content $unit, $url ")
        val time = System.currentTimeMillis()
        if (!file.exists()) {
            // create share image
            val background = context.assets.open(when(style) {
                "1" -> "image/share_template.png"
                "2" -> "image/share_template1.png"
                else -> "image/share_template2.png"
            }).use { BitmapFactory.decodeStream(it) }
            // A decoded asset may be immutable, and a Canvas needs a mutable bitmap, so it is
            // copied to ARGB_8888 and the source is recycled.
            val bitmap = background.copy(Bitmap.Config.ARGB_8888, true)
            background.recycle()
            val canvas = Canvas(bitmap)
            // draw title
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            // Adding 0.5 rounds the size. For a 720 px template: title 720*0.0583+0.5 = 42.476,
            // content 720*0.11805+0.5 = 85.496, unit 0.4 of that = 34.198.
            paint.textSize = bitmap.width * 0.0583F + 0.5F
            paint.color = Color.parseColor("#F36302")
            val bound = Rect()
            paint.getTextBounds(title, 0, title.length, bound)
            // The title is centred horizontally on its measured width. Its baseline sits its own
            // height below 0.69 × width, so its top lands near that line.
            canvas.drawText(title,
                    bitmap.width / 2F - bound.width() / 2F, bitmap.width * 0.69F + bound.height(), paint)
            // draw content and unit
            paint.reset()
            // reset() clears the flags too, so anti-aliasing has to be set again.
            paint.flags = Paint.ANTI_ALIAS_FLAG
            paint.isFakeBoldText = true
            paint.textSize = bitmap.width * 0.11805F + 0.5F
            paint.getTextBounds(content, 0, content.length, bound)
            val paint2 = TextPaint(Paint.ANTI_ALIAS_FLAG)
            paint2.isFakeBoldText = true
            paint2.textSize = paint.textSize * 0.4F
            paint2.typeface = Typeface.MONOSPACE
            val bound2 = Rect()
            paint2.getTextBounds(unit, 0, unit.length, bound2)
            // Shifting left by half of both widths centres content and unit as one block. The 0.1
            // × textSize gap drawn between them is not counted, so the pair sits slightly right of
            // centre.
            val x = bitmap.width / 2F - bound.width() / 2F - bound2.width() / 2F
            val y = bitmap.width * 0.84305F
            // Both paints share one vertical gradient spanning the content's height, so the unit
            // is coloured by the same band. CLAMP extends the end colours beyond that band.
            val shader = LinearGradient(0F, y, 0F, y + bound.height(),
                    Color.parseColor("#EA2106"), Color.parseColor("#F25A02"), Shader.TileMode.CLAMP)
            paint.shader = shader
            paint2.shader = shader
            canvas.drawText(content, x,
                    y + (if (bound.height() > 0) bound.height().toFloat() else bitmap.width * 0.08F), paint)
            canvas.drawText(unit, x + bound.width() + paint.textSize * 0.1F,
                    y + (if (bound.height() > 0) bound.height().toFloat() else bitmap.width * 0.08F)
                            - paint.textSize * 0.06F, paint2)
            // draw qrcode
            val size = (bitmap.width * 0.367F).toInt()
            val code = createQrCode(url, size, size)
            if (code != null) {
                canvas.drawBitmap(code, bitmap.width / 2F - code.width / 2F,
                        bitmap.width * 1.025F, Paint())
            }
            // 1024 × 1024 = 1,048,576 bytes is the bound passed to saveCompressed. A file that
            // could not be saved is removed, so it is not taken for a cached image.
            val saved = bitmap.saveCompressed(1024 * 1024L,
                            file, Bitmap.CompressFormat.PNG)
            // The bitmap is recycled whether or not the save succeeded.
            bitmap.recycle()
            if (!saved) {
                file.delete()
                throw IOException("Can't save ${file.path}")
            }
        }
        if (debugEnabled) {
            Log.d(TAG, "generate: $content $unit, $url ${System.currentTimeMillis() - time}ms")
        }
        return file
    }

    /**
     * It is disposed in onDetachedFromEngine. In RxJava, anything added to a CompositeDisposable
     * after it is disposed is disposed immediately.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    private var channel: MethodChannel? = null
    private var appContext: Context? = null

    /**
     * These hold the Dart call's Result until the started activity returns. A later start of the
     * same kind overwrites the stored Result.
     */
    private var readerResult: MethodChannel.Result? = null
    private var urlResult: MethodChannel.Result? = null

    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Each attach registers a new listener on that binding.
        binding.addActivityResultListener { requestCode, _, data ->
            when (requestCode) {
                READER_REQUEST_CODE -> {
                    // The reply is sent whatever the resultCode. Without data both values are
                    // null; "progress" defaults to 0.0 when its extra is missing.
                    readerResult?.success(mapOf("bookmark" to data?.getStringExtra("bookmark"),
                            "progress" to data?.getDoubleExtra("progress", 0.0)))
                }
                URL_REQUEST_CODE -> urlResult?.success(null)
                else -> {
                    // Returning false lets other listeners handle request codes this plugin did
                    // not start.
                    return@addActivityResultListener false
                }
            }
            // true marks the activity result as consumed.
            true
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // appContext must be set before observeEvents uses it, and channel before events arrive.
        // Events are dropped while channel is null.
        appContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel?.setMethodCallHandler(this)
        disposables.add(observeEvents(appContext!!)
            .subscribe(Consumer<Map<String, *>> { event ->
                if (debugEnabled) Log.d(TAG, "onReaderTick: $event")
                // Reward events carry no "data" entry, so data is null for them.
                val data = event["data"]
                val action = event["action"]
                channel?.let {
                    when (action) {
                        TICK_ACTION -> {
                            // The Dart reply must be a map with an Int "reward" and optional
                            // "advert" and "title". A reply of another shape throws inside this
                            // callback.
                            it.invokeMethod("onReaderTick", data, object : MethodChannel.Result {
                                override fun notImplemented() {
                                    if (debugEnabled) Log.d(TAG, "onReaderTickResult: notImplemented")
                                }

                                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                                    if (debugEnabled) Log.d(TAG, "onReaderTickResult: error code = $errorCode, message = $errorMessage")
                                }

                                override fun success(result: Any?) {
                                    if (debugEnabled) Log.d(TAG, "onReaderTickResult: success $result")
                                    val reply = result as Map<String, Any?>
                                    ReaderActivity.showReward(appContext!!, reply["reward"] as Int,
                                            reply["advert"] as Map<String, Any>?, reply["title"] as String?)
                                }
                            })
                        }
                        REWARD_ACTION -> {
                            // Only "reward" is read from this reply; no advert or title is passed
                            // on.
                            it.invokeMethod("onReaderGetReward", data, object : MethodChannel.Result {
                                override fun notImplemented() {
                                    if (debugEnabled) Log.d(TAG, "onReaderGetRewardResult: notImplemented")
                                }

                                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                                    if (debugEnabled) Log.d(TAG, "onReaderGetRewardResult: error code = $errorCode, message = $errorMessage")
                                }

                                override fun success(result: Any?) {
                                    if (debugEnabled) Log.d(TAG, "onReaderGetRewardResult: success $result")
                                    val reply = result as Map<String, Any?>
                                    ReaderActivity.showReward(appContext!!, reply["reward"] as Int, null, null)
                                }
                            })
                        }
                    }
                }
            }))
    }

    /**
     * Pending results are dropped, so an activity finishing after detach reports nothing. A
     * configuration change keeps them: the recreated activity gets the result.
     */
    override fun onDetachedFromActivity() {
        readerResult = null
        urlResult = null
        activity = null
    }

    /**
     * Pending Results are kept, and onReattachedToActivityForConfigChanges registers the listener
     * again on the new binding.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Disposing runs ReceiverDisposer, unregistering the broadcast receiver. It also cancels
        // in-flight book tasks, whose Results then never receive a reply.
        disposables.dispose()
        channel?.setMethodCallHandler(null)
        channel = null
        appContext = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (debugEnabled) Log.d(TAG, "onMethodCall: ${call.method} ${call.arguments}")
        when (call.method) {
            "externalStoragePath" -> {
                // The path is returned only when storage is mounted; otherwise the call fails with
                // "NoFound".
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    result.success(Environment.getExternalStorageDirectory().path)
                } else {
                    result.error("NoFound", "No external storage", null)
                }
            }
            "hasSimCard" -> result.success(TelephonyUtil.isSimReady(appContext))
            "isDeviceRooted" -> result.success(RootChecker.isDeviceRooted)
            "getAppInfo" -> {
                val manager = appContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                // "displayPixels" is reported as width x height from the default display, e.g.
                // "1080x2340".
                manager.defaultDisplay.getMetrics(metrics)
                // The value of getChannel is reported under "sharer", while "channel" is a fixed
                // string.
                result.success(mapOf("imei" to TelephonyUtil.getImei(appContext),
                    "imsi" to TelephonyUtil.getImsi(appContext),
                    "mac" to DeviceIdentity.getMacAddress(),
                    "sharer" to appContext?.getChannel(),
                    "channel" to "yingyongbao",
                    "network" to NetworkTypeHelper.getNetworkType(appContext),
                    "language" to Locale.getDefault().language,
                    "displayPixels" to "${metrics.widthPixels}x${metrics.heightPixels}"))
            }
            "generateShareImage" -> {
                try {
                    // Missing style defaults to "1" and missing text fields to "". url is
                    // required: if it is absent, the exception is caught below and reported as
                    // "GenerateFail".
                    val file = generateShareImage(appContext!!,
                            call.argument("style") ?: "1",
                            call.argument("title") ?: "",
                            call.argument("content") ?: "",
                            call.argument("unit") ?: "",
                            call.argument("url")!!)
                    result.success(file.absolutePath)
                } catch (exception: Exception) {
                    result.error("GenerateFail", exception.message, null)
                }
            }
            "broadcastPictures" -> {
                appContext?.let {
                    it.sendBroadcast(
                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://${call.argument<Any?>("file")}")
                            ))
                }
                result.success(null)
            }
            "startUrl" -> {
                // The Result is stored only after the activity starts; the listener later
                // completes it with null.
                val intent = UrlActivity.open(activity!!, call.argument("url")!!)
                activity!!.startActivityForResult(intent, URL_REQUEST_CODE)
                urlResult = result
            }
            "reader.startReader" -> {
                // "reference" is required, while "bookmark" and "ad-source" may be null. The
                // listener replies with a map holding "bookmark" and "progress".
                val intent = ReaderActivity.open(activity!!,
                        call.argument("reference")!!,
                        call.argument<String>("bookmark"),
                        call.argument<String>("ad-source"))
                activity!!.startActivityForResult(intent, READER_REQUEST_CODE)
                readerResult = result
            }
            "reader.tryParseBook" -> {
                val path = call.argument<String>("file")!!
                // Parsing runs on the IO scheduler and replies on the main thread. Any failure is
                // reported as "ParseFail".
                disposables.add(Single.fromCallable(BookParser(path))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(BookInfoConsumer(result), ParseErrorConsumer(result, path)))
            }
            "reader.storeBook" -> {
                val path = call.argument<String>("file")!!
                // Runs a full parse, then exports into filesDir/novel; mkdirs is harmless if the
                // directory already exists. The reply is the exported file's absolute path.
                disposables.add(Single.fromCallable(Callable {
                    val info = BookInfo(File(path))
                    parseBook(info)
                    // When parsing finds no headings, splitIntoParts is applied, the same fallback
                    // BookParser uses.
                    if (info.headings.isEmpty()) {
                        splitIntoParts(info)
                    }
                    return@Callable exportBook(info, File(appContext!!.filesDir, "novel").apply { mkdirs() }).absolutePath
                })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SuccessConsumer(result), ErrorConsumer(result, path)))
            }
            "reader.cleanBook" -> {
                val file = call.argument<String>("file")!!
                // This deletes the whole parent directory of the given file, not just the file,
                // and replies with whether deletion fully succeeded.
                result.success(File(file).parentFile.deleteRecursively())
            }
            else -> result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Reattaching reuses attach, so activity and the result listener are set up on the new
        // binding.
        onAttachedToActivity(binding)
    }

    /**
     * Runs on the IO scheduler for "reader.tryParseBook". An IOException or JSONException thrown
     * here reaches ParseErrorConsumer.
     */
    private class BookParser(private val path: String) : Callable<BookInfo> {
        @Throws(IOException::class, JSONException::class)
        override fun call(): BookInfo {
            val info = BookInfo(File(path))
            if (debugEnabled) Log.d(TAG, "parse: start $path")
            // Uses limit = 1, while "reader.storeBook" uses parseBook's default.
            parseBook(info, limit = 1)
            if (debugEnabled) Log.d(TAG, "parse: end ${info.headings.size} $path")
            // Same fallback as "reader.storeBook": with no headings found, the book goes through
            // splitIntoParts.
            if (info.headings.isEmpty()) {
                splitIntoParts(info)
            }
            return info
        }
    }

    private class BookInfoConsumer(private val result: MethodChannel.Result)
        : Consumer<BookInfo> {
        override fun accept(info: BookInfo) {
            // Only the name and author are returned to Dart.
            result.success(mapOf("name" to info.name, "author" to info.author))
        }
    }

    private class ParseErrorConsumer(private val result: MethodChannel.Result, private val path: String)
        : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Any error gives the same "ParseFail" with the path, and the throwable itself is
            // discarded.
            result.error("ParseFail", "$path isn't a book", null)
        }
    }

    private class SuccessConsumer(private val result: MethodChannel.Result)
        : Consumer<String> {
        override fun accept(t: String) {
            // Replies with the absolute path of the exported book.
            result.success(t)
        }
    }

    private class ErrorConsumer(private val result: MethodChannel.Result, private val path: String)
        : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // The stack trace is printed before replying with the same "ParseFail" code as
            // ParseErrorConsumer.
            t.printStackTrace()
            result.error("ParseFail", "$path isn't a book", null)
        }
    }
}
