/*
 * Shows a splash ad and reports when it is done to a host activity or parent fragment through
 * SplashAdListener. onViewCreated loads an ad description on an IO thread, preferring the latest
 * ad stored in the local database, and builds an AdTask of report URLs from it. showNextAd then
 * walks the ad's types list one entry at a time: image entries are drawn with Picasso and timed by
 * a Handler countdown, type 4 goes to the GDT SDK after a storage permission request, and type 5
 * goes to the TT SDK. Loading and the host's showSplashAd call may finish in either order, because
 * each checks the flags the other sets. Every path ends in timeoutRunnable, the jump button, or
 * onSplashOpenUrl.
 */
package client.android.com.wejob.ui.fragment

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import client.android.com.wejob.R
import client.android.com.wejob.ad.sdk.AdSdkManager
import client.android.com.wejob.content.CommonHelper
import client.android.com.wejob.content.Preferences
import client.android.com.wejob.content.database.AppDatabase
import client.android.com.wejob.content.model.AdForSplash
import client.android.com.wejob.content.model.AdTask
import client.android.com.wejob.ui.delegate.PermissionRequestDelegate
import client.android.com.wejob.utils.AppUtils
import client.android.com.wejob.utils.DownloadHelper
import client.android.com.wejob.utils.FileHasher

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

import java.util.UUID

import kotlin.random.Random

/**
 * Receives clicks on the ad image and the jump button, and receives GDT splash callbacks through
 * SplashADListener.
 */
class SplashAdFragment : BaseFragment(), View.OnClickListener, SplashADListener {

    companion object

    /**
     * The no-argument constructor binds the Handler to the looper of whichever thread first reads
     * this lazy property.
     */
    private val handler by lazy { Handler() }
    /**
     * A 32-character hex id made once per fragment instance and sent with every GDT and TT report,
     * so all reports from one splash share it.
     */
    private val requireId by lazy {
        UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * The delegate gets its results from onActivityResult and onRequestPermissionsResult, which
     * both forward to it.
     */
    private val request by lazy {
        PermissionRequestDelegate(129, this)
    }

    /**
     * Picasso holds a Target only weakly, so this field keeps the target alive until the bitmap
     * arrives.
     */
    private var imageTarget: Target? = null

    /**
     * Set only when the load succeeds with a view present and a non-empty types list. If it stays
     * null, showSplashAd finishes once loading is over.
     */
    private var ad: AdForSplash? = null
    /**
     * Non-null only when the ad came from the database. Clicks and shows report through it.
     */
    private var task: AdTask? = null
    private var listener: SplashAdListener? = null
    /**
     * Set by showSplashAd. It tells the load callbacks and showNextAd to go on showing rather than
     * wait.
     */
    private var showRequested = false
    private var loadFailed = false
    private var loaded = false
    /**
     * Index into ad.types of the entry being shown. -1 means none has started, and showNextAd
     * pre-increments, so the first entry is 0.
     */
    private var adIndex = -1
    /**
     * Overwritten by each GDT onADTick and sent with the dismiss report.
     */
    private var adDurationMillis: Long = 5000
    /**
     * Serves both as the delay for timeoutRunnable and as the countdown value that tickRunnable
     * lowers.
     */
    private var timeoutMillis: Long = 5000
    private val tickMillis: Long = 1000
    /**
     * Each second it lowers timeoutMillis and shows the remaining whole seconds. From 5000 the
     * first tick shows 4, then 3, and so on. It reposts itself until removed in onDestroyView or
     * when an SDK ad appears.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            timeoutMillis -= tickMillis
            val jump = requireView().findViewById<AppCompatButton>(R.id.jump)
            jump.text = getString(R.string.ad_jump, (timeoutMillis / 1000).toString())
            handler.postDelayed(this, tickMillis)
        }
    }
    /**
     * The single finish path. It is posted as the timeout and is also run directly wherever the
     * splash must end at once.
     */
    private val timeoutRunnable = Runnable { listener?.onSplashFinished(this) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fullscreen flag set here is cleared again in onDestroyView.
        activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        request.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The activity is checked before the parent fragment. If neither implements the interface,
     * listener stays null and every listener call does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SplashAdListener) {
            listener = context
        } else if (parentFragment is SplashAdListener) {
            listener = parentFragment as SplashAdListener
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.image -> {
                // The tag is set in onBitmapLoaded, so the image is clickable only after a bitmap
                // has been shown.
                val ad = v.tag as AdForSplash
                // Type 2 starts an APK download instead of opening a URL. Ads rebuilt from the
                // database are always created with type 2.
                if (ad.type == 2) {
                    val context = context ?: return
                    val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    try {
                        if (task != null) {
                            val app = AppUtils.getApp(context)
                            val adTask = task!!
                            // track the task once; receivers are registered with the first task
                            if (!app.cpdAppTasks.any { it.adId == adTask.adId }) {
                                "addCPDAppTask: ${adTask.adId}".logd()
                                // Receivers are registered on the application object only when the
                                // list is empty, so they are registered once however many tasks
                                // follow.
                                if (app.cpdAppTasks.size == 0) {
                                    val packageFilter = IntentFilter()
                                    packageFilter.addDataScheme("package")
                                    packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
                                    packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
                                    packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED)
                                    app.registerReceiver(app.packageReceiver, packageFilter)
                                    val downloadFilter = IntentFilter()
                                    downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                    app.registerReceiver(app.downloadReceiver, downloadFilter)
                                }
                                app.cpdAppTasks.add(adTask)
                            }
                        }
                        // Reports code 3 with beginExtra before the download is looked up, and
                        // code 7 with completeExtra after it.
                        task?.run { report(3, beginExtra) }

                        // An existing download for this URL is reused when DownloadHelper returns
                        // a positive id. Otherwise a new one is enqueued into a file named from
                        // the URL's hash, so the same URL always maps to the same file.
                        var downloadId = DownloadHelper.getDownloadId(manager, context, ad.url!!, 2)
                        if (downloadId <= 0) {
                            downloadId = manager.enqueue(DownloadManager.Request(Uri.parse(ad.url)).setMimeType("application/vnd.android.package-archive")
                                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "cpdapp-${FileHasher.hash(ad.url!!)}.apk")
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE))
                        }
                        if (downloadId > 0) {
                            Toast.makeText(context, R.string.splash_click_download, Toast.LENGTH_SHORT).show()
                        }
                        task?.run {
                            // The task added to app.cpdAppTasks is this same object, so the
                            // download id stored here is also visible through that list.
                            this.downloadId = downloadId
                            report(7, completeExtra)
                        }
                    } catch (e: Exception) {
                        // Any failure in the download path only shows a toast. The splash stays on
                        // screen and the timers keep running.
                        e.printStackTrace()
                        Toast.makeText(context, R.string.text_download_error, Toast.LENGTH_SHORT).show()
                    }
                    // A download click never calls the listener, so the splash goes on until its
                    // timeout or skip.
                    return
                }
                if (ad.url != null) {
                    listener?.onSplashOpenUrl(this, ad.url!!)
                    // Clearing the listener makes any later timeout, skip or SDK callback a no-op,
                    // so the host gets only the open-URL call.
                    listener = null
                }
            }
            // Skipping finishes at once and leaves the posted timers to be removed in
            // onDestroyView.
            R.id.jump -> listener?.onSplashFinished(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash_ad, container, false)
    }

    override fun onDestroyView() {
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Removing the callbacks stops the posted runnables, which call requireView, from running
        // after the view is gone.
        handler.removeCallbacks(tickRunnable)
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Reports code 0 and falls through to the next entry in types. ad is set, because GDT is
     * started only from showSplashAd after an ad exists.
     */
    override fun onNoAD(error: AdError) {
        "onNoAD: ${error.errorCode}, ${error.errorMsg}".logd()
        CommonHelper.reportGDTSplash(0, requireId)
                .subscribeOn(Schedulers.io()).subscribe({}, {})
        showNextAd(ad!!)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        request.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Loading starts here, apart from showSplashAd. The result is acted on at once only if
     * showRequested is already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatButton>(R.id.jump).setOnClickListener(this)

        // This map runs on the IO thread, so the database read and the assignment to task both
        // happen off the main thread.
        CommonHelper.adForSplash()
                .subscribeOn(Schedulers.io())
                .map { ad ->
                    val latestAd = AppDatabase.getDatabase().bookDao().latestAd()
                    "mapAd: $latestAd".logd()
                    // A stored ad with non-blank images replaces the fetched one. It keeps the
                    // fetched types list but uses its own images and URL, and its id comes from
                    // adId.hashCode().
                    if (latestAd != null && !latestAd.imgs.isNullOrBlank()) {
                        val storedAd = AdForSplash(latestAd.adId.hashCode(), latestAd.imgs, 2, ad.types, latestAd.url)
                        // Missing report arrays become empty lists. Extras that are not valid JSON
                        // make JSONObject throw, which routes the whole load to the error branch.
                        val json = JSONObject(latestAd.extras)
                        val stringAt = { array: JSONArray, index: Int -> array.getString(index) }
                        task = AdTask(storedAd, latestAd.adId, latestAd.platform ?: "UNKNOWN",
                                AppUtils.toStringList(json.optJSONArray("ReportShowUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportClickUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportDownloadBeginUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportDownloadCompletedUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportInstallBeginUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportInstallCompletedUrl") ?: JSONArray(), stringAt).toTypedArray(),
                                AppUtils.toStringList(json.optJSONArray("ReportActiveCompletedUrl") ?: JSONArray(), stringAt).toTypedArray())
                        storedAd
                    } else {
                        ad
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ad ->
                    loaded = true
                    // The ad is kept only if the view still exists and types is non-empty.
                    // Otherwise ad stays null while loaded is true, so showSplashAd finishes.
                    if (this@SplashAdFragment.view?.findViewById<AppCompatImageView>(R.id.image) != null && ad.types.isNotEmpty()) {
                        "extras:cache_ad".let { arguments?.putParcelable(it, ad) }
                        this@SplashAdFragment.ad = ad
                        if (showRequested) {
                            showNextAd(ad)
                        }
                    }
                }, {
                    // If showSplashAd has not been called yet, it sees loadFailed later and
                    // finishes then.
                    loadFailed = true
                    if (showRequested) {
                        timeoutRunnable.run()
                    }
                })
    }

    /**
     * Advances one entry. Image entries are loaded here, and if their load cannot start the next
     * entry is tried recursively. With showRequested set it then calls showSplashAd, which starts
     * the SDK for entry types 4 and 5 or the timers for images. For types [4, 1], a GDT onNoAD
     * comes back here, moves to index 1, loads the image and schedules the timers. Past the end of
     * the list the splash finishes.
     */
    private fun showNextAd(ad: AdForSplash) {
        ++adIndex
        "nextAd: $adIndex, ${ad.types.size}".logd()
        if (adIndex < ad.types.size) {
            // 4: GDT splash, 5: TT splash, anything else is an image ad
            val type = ad.types[adIndex]
            // Image loads start even before a show is requested. Types 4 and 5 start only through
            // showSplashAd.
            if (type != 4 && type != 5) {
                if (!loadSplashImage(ad)) {
                    showNextAd(ad)
                    return
                }
            }
            if (showRequested) {
                showSplashAd()
            }
        } else {
            timeoutRunnable.run()
        }
    }

    private fun loadSplashImage(ad: AdForSplash): Boolean {
        // imgs holds a semicolon-separated list. A single entry is used as it is, even when empty.
        val imgs = ad.imgs.split(";")
        val img = if (imgs.size == 1) {
            imgs[0]
        } else {
            // pick a random entry that is not blank
            var picked: String
            // Random picks repeat until one has content other than whitespace.
            do {
                picked = imgs[Random.nextInt(imgs.size)]
            } while (TextUtils.isEmpty(picked.trim()))
            picked
        }
        "subscribe: $ad img = $img, imgs = $imgs".logd()
        if (!TextUtils.isEmpty(img)) {
            imageTarget = object : Target {
                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                    // A failed image ends the whole splash and does not try the next type.
                    listener?.onSplashFinished(this@SplashAdFragment)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    // The result is ignored if the view or its buttons are gone or the fragment is
                    // no longer added.
                    if (view?.findViewById<AppCompatImageView>(R.id.image) == null ||
                            view?.findViewById<AppCompatButton>(R.id.jump) == null ||
                            !isAdded) {
                        return
                    }

                    requireView().findViewById<AppCompatImageView>(R.id.image).let {
                        it.tag = ad
                        it.setImageBitmap(bitmap)
                        it.setOnClickListener(this@SplashAdFragment)
                    }
                    requireView().findViewById<AppCompatButton>(R.id.jump).visibility = View.VISIBLE
                    // Reports code 1 with showExtra only after the bitmap is actually on screen.
                    task?.run { report(1, showExtra) }
                }
            }
            // Loading is asynchronous. A true return only means a load was started.
            Picasso.get().load(img).into(imageTarget!!)

            return true
        }
        return false
    }

    private fun loadTtSplash() {
        // Asks for a 1080×1920 splash and passes 2000 to the SDK call. onError and onTimeout both
        // report code 0 and move on to the next type.
        AdSdkManager.getAdSdk().createAdNative(activity)
                .loadSplashAd(AdSlot.Builder().setCodeId(getString(R.string.tt_splash_pos_id)).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build(),
                        object : TTAdNative.SplashAdListener {
                            override fun onError(errCode: Int, errMsg: String?) {
                                "onError: TTO $errCode, $errMsg".logd()
                                CommonHelper.reportTTOSplash(0, requireId)
                                        .subscribeOn(Schedulers.io()).subscribe({ }, { })
                                showNextAd(ad!!)
                            }

                            override fun onSplashAdLoad(ttSplashAd: TTSplashAd) {
                                // The SDK's view is added to the ads container, and the SDK then
                                // drives the skip and the end.
                                requireView().findViewById<FrameLayout>(R.id.ads).addView(ttSplashAd.splashView)
                                // Starts at load time and is reset in onAdShow, so durations count
                                // from the actual show.
                                var exposureMillis = System.currentTimeMillis()
                                ttSplashAd.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                                    override fun onAdClicked(view: View?, type: Int) {
                                        CommonHelper.reportTTOSplash(7, requireId)
                                                .subscribeOn(Schedulers.io()).subscribe({}, {})
                                    }

                                    override fun onAdShow(view: View?, type: Int) {
                                        exposureMillis = System.currentTimeMillis()
                                        CommonHelper.reportTTOSplash(3, requireId)
                                                .subscribeOn(Schedulers.io()).subscribe({}, {})
                                        // Clears any countdown or timeout posted earlier, so the
                                        // SDK alone decides when the splash ends.
                                        handler.removeCallbacks(tickRunnable)
                                        handler.removeCallbacks(timeoutRunnable)
                                    }

                                    override fun onAdSkip() {
                                        // If the ad was shown at 1000 ms and skipped at 3500 ms,
                                        // 2500 is reported with code 15.
                                        val exposureTimeMillis = (System.currentTimeMillis() - exposureMillis)
                                        CommonHelper.reportTTOSplash(15, requireId, exposureTimeMillis)
                                                .subscribeOn(Schedulers.io()).subscribe({}, {})
                                        timeoutRunnable.run()
                                    }

                                    override fun onAdTimeOver() {
                                        val exposureTimeMillis = (System.currentTimeMillis() - exposureMillis)
                                        CommonHelper.reportTTOSplash(15, requireId, exposureTimeMillis)
                                                .subscribeOn(Schedulers.io()).subscribe({}, {})
                                        timeoutRunnable.run()
                                    }
                                })
                            }

                            override fun onTimeout() {
                                CommonHelper.reportTTOSplash(0, requireId)
                                        .subscribeOn(Schedulers.io()).subscribe({ }, { })
                                showNextAd(ad!!)
                            }
                        }, 2000)
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested. On grant, GDT gets the ads container and the jump
     * button along with this fragment as its listener, so the results come back through onNoAD and
     * the onAD callbacks.
     */
    private fun requestPermissionAndLoadGdt() {
        request.requestPermission(object : PermissionRequestDelegate.PermissionCallback {
            override fun onGranted() {
                SplashAD(activity, view?.findViewById<FrameLayout>(R.id.ads), view?.findViewById<AppCompatButton>(R.id.jump),
                        getString(R.string.gdt_app_id), getString(R.string.gdt_splash_pos_id),
                        this@SplashAdFragment, 0)
            }

            // Neither dialog can be cancelled, so the user must pick a button. The finish button
            // exits the delegate and moves on to the next type.
            override fun onDenied(delegate: PermissionRequestDelegate, permission: String, permissionHandler: PermissionRequestDelegate.PermissionHandler) {
                val message = when (permission) {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> getString(R.string.text_permission_message_sdcard)
                    else -> getString(R.string.text_permission_message_unavailable, permission)
                }
                (when (permission) {
                    Manifest.permission.ACCESS_COARSE_LOCATION -> AlertDialog.Builder(this@SplashAdFragment.context!!)
                            .setCancelable(false)
                            .setTitle(R.string.main_permission_unavailable)
                            .setMessage(message)
                            .setPositiveButton(R.string.main_permission_goto_enable) { _, _ -> permissionHandler.openSettings() }
                            .setNegativeButton(R.string.main_permission_notification_off_negative) { _, _ -> permissionHandler.ignore() }
                    else -> AlertDialog.Builder(this@SplashAdFragment.context!!)
                            .setCancelable(false)
                            .setTitle(R.string.main_permission_unavailable)
                            .setMessage(message)
                            .setPositiveButton(R.string.main_permission_goto_enable) { _, _ -> permissionHandler.openSettings() }
                            .setNegativeButton(R.string.main_permission_finish) { _, _ ->
                                permissionHandler.exit()
                                showNextAd(ad!!)
                            }
                }).show().setCanceledOnTouchOutside(false)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Used only for image entries. With the defaults, the timeout fires after 5000 ms and the
     * first tick after 1000 ms.
     */
    private fun scheduleTimers() {
        handler.postDelayed(timeoutRunnable, timeoutMillis)
        handler.postDelayed(tickRunnable, tickMillis)
    }

    /**
     * Entry point for the host, also reached from showNextAd. Without a non-blank token or with
     * ads not allowed, it finishes immediately.
     */
    fun showSplashAd() {
        if (!Preferences.getString(R.string.pref_token_key).isNullOrBlank()) {
            "showSplashAd: $ad".logd()
            showRequested = true
            if (CommonHelper.isAdAllowed()) {
                val ad = this.ad
                // With no ad yet, it finishes only if loading is over. Otherwise it returns, and
                // the load callback continues because showRequested is now set.
                if (ad == null) {
                    if (loaded || loadFailed) {
                        timeoutRunnable.run()
                    }
                    return
                }
                if (adIndex < ad.types.size) {
                    // On the first call adIndex is -1, so showNextAd moves to index 0 and calls
                    // back here to start that entry.
                    if (adIndex < 0) {
                        // first start
                        showNextAd(ad)
                    } else if (ad.types[adIndex] == 4) {
                        requestPermissionAndLoadGdt()
                    } else if (ad.types[adIndex] == 5) {
                        loadTtSplash()
                    } else {
                        scheduleTimers()
                    }
                    return
                }
            }
        }
        // Also reached when adIndex has run past the end of types.
        timeoutRunnable.run()
    }

    /**
     * GDT now runs its own countdown, so the fragment's timers are removed and the jump button is
     * shown.
     */
    override fun onADPresent() {
        CommonHelper.reportGDTSplash(3, requireId)
                .subscribeOn(Schedulers.io()).subscribe({}, {})
        view!!.findViewById<AppCompatButton>(R.id.jump).visibility = View.VISIBLE
        handler.removeCallbacks(tickRunnable)
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Reports code 7 for a GDT click, as the TT listener does for its clicks.
     */
    override fun onADClicked() {
        CommonHelper.reportGDTSplash(7, requireId)
                .subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Reports code 1 when GDT signals the exposure.
     */
    override fun onADExposure() {
        CommonHelper.reportGDTSplash(1, requireId)
                .subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Reports the last millisUntilFinished from onADTick, or 5000 if no tick arrived, then
     * finishes.
     */
    override fun onADDismissed() {
        CommonHelper.reportGDTSplash(15, requireId, adDurationMillis)
                .subscribeOn(Schedulers.io()).subscribe({}, {})
        timeoutRunnable.run()
    }

    override fun onADTick(millisUntilFinished: Long) {
        adDurationMillis = millisUntilFinished
        // Adds one so partial seconds round up: 4300 ms shows 5 and 800 ms shows 1.
        view?.findViewById<AppCompatButton>(R.id.jump)?.text = getString(R.string.ad_jump, (millisUntilFinished / 1000 + 1).toString())
    }

    /**
     * Implemented by the host activity or parent fragment. onSplashOpenUrl is called only for
     * clicked image ads that are not type 2 and have a URL.
     */
    interface SplashAdListener {
        fun onSplashFinished(fragment: SplashAdFragment)
        fun onSplashOpenUrl(fragment: SplashAdFragment, url: String)
    }
}
