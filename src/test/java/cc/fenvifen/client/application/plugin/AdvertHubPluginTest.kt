/*
 * Drives the advert hub plugin through a real Flutter engine attached to a Robolectric activity.
 * It calls the hub channel as Dart would and captures what the hub streams back on the listener
 * channel. Each test registers an ad with new and listen, then loads, shows, clicks and closes the
 * dialog the ad opens, advancing the main looper by hand so posted and delayed callbacks run.
 * Assertions fix the order of event names and the amount carried by the closing event. Other tests
 * cover reloading after failed loads, the hub's error codes, a new stream, a recreated activity,
 * permissions, and the banner and splash platform views.
 */
package cc.fenvifen.client.application.plugin

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cc.fenvifen.client.ad.AdLoader
import cc.fenvifen.client.ad.NativeAdManager
import cc.fenvifen.client.ad.vendor.GdtBannerView
import cc.fenvifen.client.ad.vendor.KsSplashView
import cc.fenvifen.client.ad.vendor.ToutiaoBannerView
import client.android.com.wejob.R
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdvertHubPluginTest {
    /**
     * Activity, engine and channel are fields, so each test gets fresh ones, since JUnit makes a
     * new instance per test.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val engine = FlutterEngine(activity)
    private val hub = MethodChannel(engine.dartExecutor, "plugins.fenvifen.cc/advert_hub")
    /**
     * Every event the hub emits, in order; anything that is not a map is stored as a map holding
     * it under error.
     */
    private val events = mutableListOf<Map<*, *>>()

    @Before
    fun setUp() {
        // The ad SDKs are initialised before the plugin is attached, so loaders can be created in
        // every test.
        NativeAdManager.initializer.init(activity.application)
        engine.plugins.add(AdvertHubPlugin())
        engine.plugins.attachToActivity(activity)
        engine.dartExecutor.setMessageHandler("plugins.fenvifen.cc/advert_hub_listener") { message, _ ->
            val event = (StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>)[1]
            events += event as? Map<*, *> ?: mapOf("error" to event)
        }
        // Sends the listen call that opens the event stream, so the hub's events reach the handler
        // above.
        MethodChannel(engine.dartExecutor, "plugins.fenvifen.cc/advert_hub_listener").invokeMethod("listen", null)
    }

    /** Calls the hub as Dart does and runs what that posts; gives the answer, or the error's code. */
    private fun call(method: String, id: String, src: String? = null, type: String? = null): Any? {
        // Stays as this marker if the plugin never answers, so a silent call fails the comparison
        // instead of passing as null.
        var answer: Any? = "no answer"
        // Absent src and type travel as null map entries, which is how listen, load, show and
        // release are called.
        hub.invokeMethod(method, mapOf("id" to id, "src" to src, "type" to type), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() {}
        })
        idle()
        return answer
    }

    private fun newAd(id: String, src: String, type: String) {
        // Registers the ad, then subscribes it to the stream; both calls are expected to answer
        // with the id.
        assertEquals(id, call("new", id, src, type))
        assertEquals(id, call("listen", id))
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    /** A second at a time, as chained delays need. */
    private fun idleFor(seconds: Int) = repeat(seconds) { shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * Clicks the first child of the dialog's content frame, where the shown ad's view sits.
     */
    private fun clickAd(page: Dialog) = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()

    private fun close(page: Dialog) {
        page.dismiss()
        idle()
    }

    private fun eventNames() = events.map { it["event"] }

    @Test
    fun rewardVideoReportsEachStepAndClosesWithItsAmount() {
        newAd("r", "toutiao", "RewardVideo")
        call("load", "r")
        call("show", "r")
        val page = ShadowDialog.getLatestDialog()
        clickAd(page)
        // Fifteen seconds of play lets the closing event carry amount 1.0. The full-screen test
        // lets only 14 seconds play and gets 0.0.
        idleFor(15)
        close(page)
        assertEquals(listOf("showed", "loaded", "clicked", "closed"), eventNames())
        assertEquals(mapOf("id" to "r", "event" to "closed", "amount" to 1.0, "errno" to null, "message" to null), events.last())
    }

    @Test
    fun rewardVideoShownAgainEarnsWhatThatShowingEarns() {
        newAd("r", "toutiao", "RewardVideo")
        call("show", "r")
        idleFor(15)
        close(ShadowDialog.getLatestDialog())
        // The second showing is closed at once and earns 0.0, although the first earned 1.0, so
        // the amount belongs to each showing. No load was asked, so each show loads first and
        // reports loaded.
        call("show", "r")
        close(ShadowDialog.getLatestDialog())
        assertEquals(listOf("loaded", "closed", "loaded", "closed"), eventNames())
        assertEquals(listOf(1.0, 0.0), events.filter { it["event"] == "closed" }.map { it["amount"] })
    }

    @Test
    fun videosThatFailedToLoadAreAskedForAgain() {
        // Position ids that no SDK knows.
        val unknown = object : Activity() {
            // getString answers "-1" for every id, so each loader gets a position id that no SDK
            // accepts and its load fails.
            override fun getResources() = object : Resources(activity.assets, activity.resources.displayMetrics,
                    activity.resources.configuration) {
                override fun getString(id: Int) = "-1"
            }
        }
        val errors = mutableListOf<String>()
        val listener = object : AdLoader.ProgressListener {
            override fun onError(ad: AdLoader, code: Int, msg: String?) { errors += ad.javaClass.simpleName }
            override fun onProgress(adLoader: AdLoader, progress: Float) {}
            override fun onLoaded(ad: AdLoader) {}
            override fun onClose(ad: AdLoader) {}
            override fun onShow(ad: AdLoader) {}
        }
        // Loaders come straight from the manager, not through the channel, so errors can be
        // counted by loader class.
        val manager = NativeAdManager(unknown)
        val ads = listOf("toutiao" to "RewardVideo", "kwai" to "RewardVideo", "kwai" to "ScreenVideo").map { (src, type) ->
            manager.createLoader(src, AdLoader.AdType.valueOf(type), listener)!!
        }
        // Loading twice, with the looper drained between, checks that a loader whose load failed
        // is asked again and reports again. Each of the three loaders must count 2 errors.
        repeat(2) { ads.forEach { it.load() }; idle() }
        assertEquals(mapOf("ToutiaoRewardVideo" to 2, "RewardVideoAd" to 2, "FullScreenVideoAd" to 2), errors.groupingBy { it }.eachCount())
    }

    @Test
    fun interstitialShownBeforeLoadingLoadsAndShowsIt() {
        newAd("i", "toutiao", "Interstitial")
        // Show without a prior load still yields the same four events as a load followed by a
        // show.
        call("show", "i")
        val page = ShadowDialog.getLatestDialog()
        clickAd(page)
        close(page)
        assertEquals(listOf("showed", "loaded", "clicked", "closed"), eventNames())
        assertEquals(1.0, events.last()["amount"])
    }

    @Test
    fun fullScreenVideoClosedBeforeItsEndEarnsNothing() {
        newAd("f", "toutiao", "ScreenVideo")
        call("load", "f")
        call("show", "f")
        // One second less than the reward video tests let play, so closing now gives amount 0.0.
        idleFor(14)
        close(ShadowDialog.getLatestDialog())
        assertEquals(listOf("showed", "loaded", "closed"), eventNames())
        assertEquals(0.0, events.last()["amount"])
    }

    @Test
    fun loadAfterAShowingOnlyLoads() {
        // Each type gets its own id, named after the type, and events is cleared so each pass is
        // judged alone.
        listOf("ScreenVideo", "Interstitial").forEach { type ->
            events.clear()
            newAd(type, "toutiao", type)
            call("load", type)
            call("show", type)
            close(ShadowDialog.getLatestDialog())
            // After the closed showing, this load adds only a showed event; no loaded follows it.
            call("load", type)
            assertEquals(type, listOf("showed", "loaded", "closed", "showed"), eventNames())
        }
    }

    @Test
    fun kuaishouVideosReportTheirClicksAndEarnOnceWatched() {
        newAd("k", "kwai", "RewardVideo")
        call("load", "k")
        call("show", "k")
        val page = ShadowDialog.getLatestDialog()
        clickAd(page)
        idleFor(15)
        close(page)
        // For the kwai source no loaded event is expected, unlike the toutiao runs.
        assertEquals(listOf("showed", "clicked", "closed"), eventNames())
        assertEquals(1.0, events.last()["amount"])
    }

    @Test
    fun videoThatCannotPlayReportsAnError() {
        newAd("e", "toutiao", "RewardVideo")
        // With the host finished there is nowhere to play, so show is expected to emit an error
        // event with errno 0 and message "toutiao error" instead of opening a dialog.
        activity.finish()
        call("show", "e")
        assertEquals(listOf("error"), eventNames())
        assertEquals(0, events.last()["errno"])
        assertEquals("toutiao error", events.last()["message"])
    }

    @Test
    fun unknownSourceIsUnsupportedAndAnIdIsCreatedOnce() {
        // The id is refused for gdt, then accepted for kwai, then refused as Created for toutiao.
        // A refused source does not take the id, and an id is registered once.
        assertEquals("UnSupport", call("new", "a", "gdt", "Interstitial"))
        assertEquals("a", call("new", "a", "kwai", "ScreenVideo"))
        assertEquals("Created", call("new", "a", "toutiao", "RewardVideo"))
    }

    @Test
    fun listenAnswersAnUnknownOrListenedAdWithAnError() {
        // listen on an unknown id answers with an error and puts the same code on the stream,
        // which is why events holds both codes below.
        assertEquals("NoAdvert", call("listen", "x"))
        newAd("r", "toutiao", "RewardVideo")
        assertEquals("Listened", call("listen", "r"))
        assertEquals(listOf(mapOf("error" to "NoAdvert"), mapOf("error" to "Listened")), events)
    }

    @Test
    fun adsListenAgainOnANewStream() {
        newAd("r", "toutiao", "RewardVideo")
        val stream = MethodChannel(engine.dartExecutor, "plugins.fenvifen.cc/advert_hub_listener")
        // After cancel and listen, the existing ad can listen again and answers with its id rather
        // than Listened. Its later events reach the new stream.
        stream.invokeMethod("cancel", null)
        stream.invokeMethod("listen", null)
        assertEquals("r", call("listen", "r"))
        call("load", "r")
        assertEquals(listOf("showed"), eventNames())
    }

    @Test
    fun adsOfARecreatedActivityShowOnTheNewOne() {
        // A second activity is attached before the first finishes. The ad is then expected to show
        // on the new one, giving loaded instead of the error seen when the only host was finished.
        engine.plugins.attachToActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        activity.finish()
        newAd("r", "toutiao", "RewardVideo")
        call("show", "r")
        assertEquals(listOf("loaded"), eventNames())
    }

    @Test
    fun releaseEndsTheAd() {
        newAd("i", "toutiao", "Interstitial")
        call("show", "i")
        // release answers with the id, dismisses the showing dialog without a closed event, and
        // forgets the ad, so a later show gets NoAdvert.
        assertEquals("i", call("release", "i"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("showed", "loaded"), eventNames())
        assertEquals("NoAdvert", call("show", "i"))
    }

    @Test
    fun requestPermissionIfNecessaryByToutiaoAnswers() {
        // The call answers null and leaves a request for the phone state permission on the
        // activity.
        assertEquals(null, call("requestPermissionIfNecessaryByToutiao", "p"))
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun advertViewShowsTheBannerOfItsSource() {
        val kinds = mapOf("toutiao" to ToutiaoBannerView::class.java, "gdt" to GdtBannerView::class.java, "kwai" to KsSplashView::class.java)
        // Each entry's index doubles as the platform view id; one second of idling lets the view
        // add its banner child.
        kinds.entries.forEachIndexed { id, (source, kind) ->
            val view = engine.platformViewsController.createView(activity, "plugins.fenvifen.cc/advertview", id, mapOf("source" to source))
            idleFor(1)
            assertEquals(kind, (view.view as ViewGroup).getChildAt(0).javaClass)
        }
    }

    @Test
    fun splashTellsDartOfItsEvents() {
        listOf("kwai", "toutiao", "gdt").forEachIndexed { id, source ->
            val calls = mutableListOf<String>()
            // Each splash view calls Dart on a channel suffixed with its view id, so a handler is
            // set per id before the view is created.
            MethodChannel(engine.dartExecutor, "plugins.fenvifen.cc/advertsplash_$id").setMethodCallHandler { call, _ -> calls += call.method }
            val view = engine.platformViewsController.createView(activity, "plugins.fenvifen.cc/advertsplash", id, mapOf("source" to source)).view
            activity.setContentView(view)
            idle()
            view.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
            // Five seconds after the click, each source is expected to have reported onClicked
            // then onDismissed; other calls are filtered out.
            idleFor(5)
            assertEquals(source, listOf("onClicked", "onDismissed"), calls.filter { it == "onClicked" || it == "onDismissed" })
        }
    }

    @Test
    fun gdtSplashCountsDownOnItsSkipButton() {
        val calls = mutableListOf<String>()
        MethodChannel(engine.dartExecutor, "plugins.fenvifen.cc/advertsplash_7").setMethodCallHandler { call, _ -> calls += call.method }
        val view = engine.platformViewsController.createView(activity, "plugins.fenvifen.cc/advertsplash", 7, mapOf("source" to "gdt")).view
        idle()
        val jump = view.findViewById<Button>(R.id.jump)
        assertEquals(View.VISIBLE, jump.visibility)
        // The gdt skip button shows a countdown ("Skip 6" at this point), and clicking it adds
        // onSkip after onPresent and onExposure.
        assertEquals("Skip 6", jump.text)
        jump.performClick()
        assertEquals(listOf("onPresent", "onExposure", "onSkip"), calls)
    }
}
