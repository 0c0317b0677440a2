/*
 * Downloads a file in a started service when it receives UPGRADE_ACTION with a DownloadInfo extra,
 * and reports progress in one notification. onStartCommand builds an AndroidDownloader around an
 * HttpDownloader and registers the service as its listener. State callbacks then start or stop a
 * Poller that refreshes the progress text. On completion an APK is hash-checked and opened in the
 * installer, and a zip is hash-checked and passed to KernelManager.checkVersion. RETRY and CLEAR
 * broadcasts from the error notification come back through a receiver registered in onCreate, and
 * onCreate must run before the rest because it creates the notification manager, builder and
 * poller.
 */
package client.android.com.wejob.service

import a.b.d.f
import a.b.d.g
import a.b.w
import a.b.z

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData

import client.android.com.wejob.R
import client.android.com.wejob.content.KernelManager
import client.android.com.wejob.utils.AndroidDownloader
import client.android.com.wejob.utils.Downloader
import client.android.com.wejob.utils.FileHasher
import client.android.com.wejob.utils.HttpDownloader
import client.android.com.wejob.utils.Poller

import com.squareup.picasso.ac
import com.squareup.picasso.t

import java.io.File

class DownloadService : Service(), Downloader.DownloadListener {
    companion object {
        private val TAG = DownloadService::class.java.simpleName
        private const val notificationId = 12123
        private const val CHANNEL_ID = "upgrade"
        private const val CHANNEL_NAME = "upgrade_"
        private const val UPGRADE_ACTION = "client.android.com.wejob.ACTION_UPGRADE_APP"
        private const val VERSION_EXTRA = "client.android.com.wejob.Version"
        private const val RETRY_ACTION = "client.android.com.wejob.ACTION_DOWNLOAD_RETRY"
        private const val CLEAR_ACTION = "client.android.com.wejob.ACTION_DOWNLOAD_CLEAR"
        /**
         * Shared by every instance, this holds the current downloader: it is posted on each state
         * change or failure and set to null in onDestroy, so observers see null once the service
         * is gone.
         */
        private val downloaderLiveData = MutableLiveData<AndroidDownloader?>()
    }

    /**
     * Describes one download: source URL, target path, optional expected SHA-1, plus an optional
     * ticker label and large-icon URL that only the private constructor or later assignment can
     * set.
     */
    data class DownloadInfo private constructor(val url: String
                                                , var path: String
                                                , val sha1: String?
                                                , var label: String?
                                                , var largeIconUrl: String?) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes the five fields in a fixed order that the Parcel constructor reads back in the
         * same order, so adding a field means changing both places together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeString(url)
            writeString(path)
            writeString(sha1)
            writeString(label)
            writeString(largeIconUrl)
        }

        /**
         * Used when no label or icon is wanted, so both default to null.
         */
        constructor(url: String, path: String, sha1: String?)
                : this(url, path, sha1, null, null)

        constructor(parcel: Parcel) : this(parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcel.readString())
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DownloadInfo> = object : Parcelable.Creator<DownloadInfo> {
                override fun createFromParcel(parcel: Parcel): DownloadInfo =
                        DownloadInfo(parcel)

                override fun newArray(size: Int): Array<DownloadInfo?> =
                        arrayOfNulls(size)

            }
        }
    }

    /**
     * Lazy, so the Handler takes the looper of the thread that first uses it, which is onCreate on
     * the main thread; poller callbacks therefore run there.
     */
    private val handler by lazy {
        Handler()
    }

    /**
     * Created in onCreate; nullable only because it is assigned after construction, and every
     * later use asserts non-null.
     */
    private var progressPoller: Poller<Long>? = null
    private var downloader: AndroidDownloader? = null
    private lateinit var notificationManager: NotificationManager
    private lateinit var notificationBuilder : NotificationCompat.Builder

    override fun onBind(intent: Intent): IBinder? {
        // TODO: Return the communication channel to the service.
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID
                    , CHANNEL_NAME
                    , NotificationManager.IMPORTANCE_DEFAULT))
        }
        // A single builder is reused for the whole download, and each state helper below mutates
        // it before posting under the same notificationId, so the displayed notification is
        // replaced rather than duplicated.
        notificationBuilder = NotificationCompat.Builder(
                this
                , CHANNEL_ID
        ).setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)

                .setWhen(System.currentTimeMillis())

                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setLargeIcon(BitmapFactory.decodeResource(
                        resources
                        , R.mipmap.ic_launcher))
                .setTicker(getString(R.string.app_name) + getString(R.string.text_download_apk))

        // The sampler's return value is handed to the listener as `value` and displayed followed
        // by "/s".
        progressPoller = Poller<Long>(handler).also {
            it.setCallbacks(object : Poller.Sampler<Long> {
                private var lastBytes = 0L
                private var samples = 0

                // average of downloaded bytes over the samples taken so far
                override fun sample(): Long {
                    val current = downloader!!.downloadedBytes
                    samples++
                    lastBytes = current
                    // Example: after 4 samples with 4,000,000 bytes downloaded, this returns
                    // 1,000,000.
                    return current / samples
                }
            }
                    , object : Poller.Listener<Long> {
                override fun accept(value: Long?) {
                    // Current and total bytes are read fresh here rather than from the sampler, so
                    // the bar and the text reflect the moment of display.
                    val current = downloader!!.downloadedBytes
                    val total = downloader!!.totalBytes
                    val speed = value!!

                    // With 4,000,000 of 10,000,000 bytes, the bar shows 4,000,000 out of
                    // 10,000,000 and the text reads the formatted sizes as "current/total
                    // speed/s".
                    notificationManager.notify(notificationId
                            , notificationBuilder.setProgress(total.toInt(), current.toInt(), false)
                            .setContentText(Formatter.formatFileSize(
                                    this@DownloadService
                                    , current)
                                    + "/" + Formatter.formatFileSize(
                                    this@DownloadService
                                    , total)
                                    + ' ' + Formatter.formatFileSize(
                                    this@DownloadService
                                    , speed) + "/s ")
                            .build())
                }
            })
        }

        // Lets the error notification's PendingIntents reach this service; unregistered in
        // onDestroy.
        registerReceiver(downloadReceiver, IntentFilter().also {
            it.addAction(RETRY_ACTION)
            it.addAction(CLEAR_ACTION)
        })
    }

    /**
     * A property initializer, so it already exists during construction, before onCreate registers
     * it.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "onReceive: $intent")
            when(intent.action) {
                RETRY_ACTION -> {
                    // After retrying, the running flag decides whether the notification returns to
                    // the downloading look or stays in the error look with fresh retry and clear
                    // actions.
                    downloader!!.retry()

                    if (downloader!!.isRunning) {
                        applyDownloadingState(notificationBuilder)
                    } else {
                        applyErrorState(notificationBuilder)
                    }

                    notificationManager.notify(notificationId
                            , notificationBuilder.build())
                }

                // Sent when the error notification is dismissed, so dismissing it ends the
                // service.
                CLEAR_ACTION -> {
                    stopSelf()
                }
            }
        }
    }

    override fun onDestroy() {
        // Set synchronously rather than posted, because this runs on the main thread and observers
        // must see null before the service is gone.
        downloaderLiveData.value = null
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    /**
     * The `downloader` parameter supplies the file and extra, while the LiveData receives this
     * service's own field.
     */
    override fun onDownloadStateChanged(
            downloader: Downloader
            , @Downloader.State changed: Int
            , error: Int) {

        Log.e(TAG, "onDownloadStateChanged: $changed, $error")

        downloaderLiveData.postValue(this.downloader)

        when(changed) {
            // Clears any content intent left from an earlier state, then starts periodic progress
            // updates.
            2 -> {
                notificationManager.notify(
                        notificationId
                        , notificationBuilder.setContentIntent(null)
                        .build()
                )

                progressPoller!!.start()
            }

            // In states 32 and 64 only polling stops; the notification keeps its last content.
            32 -> { progressPoller!!.stop() }
            64 -> { progressPoller!!.stop() }
            // In state 16 the file is handled by its extension and the service then stops itself
            // on every branch.
            16 -> {
                progressPoller!!.stop()

                val file = downloader.file

                when {
                    // Branch order matters: a failed hash check on an APK is caught first, so the
                    // next branch sees only APKs that passed or carried no expected hash.
                    file.absolutePath.endsWith(".apk")
                            && !matchesSha1(file, downloader.extra as? DownloadInfo) -> {
                        file.delete()
                        notificationManager
                                .notify(notificationId, applyErrorState(notificationBuilder)
                                        .build())
                    }
                    file.absolutePath.endsWith(".apk") -> {
                        val openIntent = Intent(Intent.ACTION_VIEW)
                        val fileUri =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(
                                            this
                                            ,"client.android.com.wejob.fileProvider"
                                            , file)
                                            .also { openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                                } else {
                                    // Any failure to change permissions is swallowed, and the
                                    // install intent is still sent.
                                    try { ProcessBuilder("chmod", "644", file.path).start() }
                                    catch (e: Exception) {}

                                    Uri.fromFile(file)
                                }

                        // NEW_TASK is required because the activity is started from a Service
                        // context rather than an Activity.
                        openIntent.setDataAndType(fileUri, "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        startActivity(openIntent)

                        // The same install intent becomes the notification's tap action, so the
                        // user can reopen the installer later.
                        notificationManager
                                .notify(notificationId, applyFinishedState(notificationBuilder, openIntent)
                                        .build())
                    }
                    file.absolutePath.endsWith(".zip") -> {
                        notificationManager
                                .notify(notificationId, applyFinishedState(notificationBuilder, null)
                                        .build())

                        // This branch requires the extra to be a DownloadInfo, unlike matchesSha1,
                        // which accepts a missing one.
                        val info: DownloadInfo = downloader.extra as DownloadInfo
                        // The first lambda emits true only when the file's SHA-1 equals info.sha1,
                        // and otherwise emits an exception. The next lambda turns the file into a
                        // KernelManager check result, and the final callbacks only log the result
                        // or the error.
                        w.a(z<Boolean> { emitter ->
                            when {
                                TextUtils.equals(FileHasher.sha1(file), info.sha1) -> { emitter.a(true) }
                                else -> { emitter.a(Exception("File invalid.")) }
                            }
                        }).a(g<Boolean, KernelManager.CheckResult> { KernelManager.checkVersion(file) })
                                .a(a.b.a.b.a_2.a()).b(a.b.i.a_2.b()).a(f<KernelManager.CheckResult> { result ->
                                    val message =
                                            "Check OK, version is ${result.info.versionCode} with ${result.info.versionName}" +
                                        if (result.info.versionCode == KernelManager.currentVersionCode()) ", ignored"
                                        else ", ${result.hasUpdate}"

                                    // The message ends in ", ignored" when the downloaded
                                    // versionCode equals the current one, and otherwise in the
                                    // hasUpdate flag.
                                    Log.e(TAG, message)
                                }, f<Throwable> {
                                    Log.e(TAG, "check version error", it)
                                })
                    }
                    else -> {
                        notificationManager
                                .notify(notificationId, applyFinishedState(notificationBuilder, null)
                                        .build())
                    }
                }

                // The last notification stays visible after the service stops, because each
                // finished or error state set it non-ongoing and nothing cancels it.
                stopSelf()
            }
        }
    }

    /**
     * It returns true when there is no info or no expected hash, so such files are accepted. It
     * returns false both for a mismatch and when hashing throws.
     */
    private fun matchesSha1(file: File, info: DownloadInfo?): Boolean {
        val expected = info?.sha1 ?: return true
        return try {
            TextUtils.equals(FileHasher.sha1(file), expected)
        } catch (e: Exception) {
            Log.e(TAG, "hash error", e)
            false
        }
    }

    /**
     * The notification becomes non-ongoing so it can be swiped away. Tapping it broadcasts
     * RETRY_ACTION and deleting it broadcasts CLEAR_ACTION. Each PendingIntent is one-shot, so
     * every reapplication of this state creates fresh ones.
     */
    private fun applyErrorState(notificationBuilder: NotificationCompat.Builder) =
            notificationBuilder.setContentTitle(getString(R.string.text_download_error))
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentText(null)
                    .setOngoing(false)
                    .setDeleteIntent(PendingIntent.getBroadcast(
                            this
                            , 1
                            , Intent(CLEAR_ACTION)
                            , PendingIntent.FLAG_ONE_SHOT
                    ))
                    .setContentIntent(PendingIntent.getBroadcast(
                            this
                            , 0
                            , Intent(RETRY_ACTION)
                            , PendingIntent.FLAG_ONE_SHOT
                    ))


    /**
     * When an intent is given, tapping opens it through an activity PendingIntent whose extras are
     * replaced by UPDATE_CURRENT; otherwise the tap action is cleared. setProgress(1, 1) shows a
     * full bar.
     */
    private fun applyFinishedState(
            notificationBuilder: NotificationCompat.Builder,
            intent: Intent?
    ) = notificationBuilder.also {
        if (intent != null) {
            it.setContentIntent(PendingIntent.getActivity(
                    this
                    , 0
                    , intent
                    , PendingIntent.FLAG_UPDATE_CURRENT
            ))
        } else {
            it.setContentIntent(null)
        }
    }.setProgress(1, 1, false)
            .setContentTitle(getString(R.string.text_download_finish))
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentText(null)
            .setOngoing(false)

    /**
     * Unlike state changes, failure always switches to the error look, which offers retry and
     * clear actions.
     */
    override fun onDownloadFailed(downloader: Downloader, error: Exception) {
        downloaderLiveData.postValue(this.downloader)
        progressPoller!!.stop()

        notificationManager.notify(
                notificationId
                , applyErrorState(notificationBuilder)
                .build()
        )
    }

    /**
     * Returning the default from super, which for a started service is sticky, can redeliver a
     * null intent after a restart, and the null check then makes that call a no-op.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            Log.e(TAG, "onStartCommand: $intent")
            if(UPGRADE_ACTION == intent.action) {
                val info = intent.getParcelableExtra<DownloadInfo?>(VERSION_EXTRA)
                // leave an existing download alone while it is in one of these states
                if (downloader != null && (downloader!!.state and 0x4a) != 0) {
                    // Returns early so a second upgrade request does not replace a downloader that
                    // is busy.
                    return super.onStartCommand(intent, flags, startId)
                }
                if (info != null) {
                    Log.e(TAG, "performUpgrade: $info")
                    // The new downloader replaces any previous one held in the field, and the
                    // service becomes its listener before the notification is first shown.
                    downloader = AndroidDownloader(
                            this
                            , HttpDownloader(info.url, File(info.path))
                            , Handler())

                    // Binding the info makes it the downloader's extra, which the completion
                    // branch later reads for the expected hash.
                    downloader!!.bindInfo(info)
                    downloader!!.setListener(this)

                    if (info.label != null) {
                        notificationBuilder.setTicker(info.label + getString(R.string.text_download_apk))
                    }

                    // If the icon loads, it replaces the launcher icon and the notification is
                    // re-posted; load failures are only logged, and the launcher icon remains.
                    if (info.largeIconUrl != null) {
                        t.a()
                                .a(info.largeIconUrl)
                                .a(object : ac {
                                    override fun a() {
                                        Log.e(TAG, "onPrepareLoad")
                                    }

                                    override fun a(bitmap: Bitmap, from: t.d?) {
                                        Log.e(TAG, "onBitmapLoaded: $bitmap")
                                        notificationManager.notify(notificationId
                                                , notificationBuilder.setLargeIcon(bitmap).build())
                                    }

                                    override fun a(e: Exception?) {
                                        Log.e(TAG, "onBitmapFailed", e)
                                    }
                                })
                    }

                    // The look is chosen from the running flag right after creation, so a
                    // downloader that did not start appears in the error state with a retry
                    // action.
                    if (downloader!!.isRunning) {
                        applyDownloadingState(notificationBuilder)
                    } else {
                        applyErrorState(notificationBuilder)
                    }

                    // setProgress(1, 0) shows an empty bar until the poller's first update.
                    notificationManager
                            .notify(notificationId, notificationBuilder.setProgress(1, 0, false)
                            .build())

                } else {
                    // An upgrade request without info has nothing to download, so the service
                    // stops.
                    stopSelf()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Clears the content and delete intents so that retry and clear actions left from an error
     * state cannot fire during a running download, and makes the notification ongoing again.
     */
    private fun applyDownloadingState(
                            notificationBuilder: NotificationCompat.Builder)
        = notificationBuilder.setContentTitle(getString(R.string.text_download_apk))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentIntent(null)
            .setDeleteIntent(null)
            .setContentText(null)
            .setOngoing(true)

}
