/*
 * Bridges Dart code to native adverts. Calls on the method channel create adverts under ids the
 * caller chooses, then load, show, listen to and release them, while the event channel carries
 * each advert's events back as maps. Adverts live in a map that each AdvertEventDispatcher reads
 * through getAdvertMapOf. Calls must come in order: the engine attach makes the channels and view
 * factories, the activity attach sets the activity the ad manager is built from, "new" needs that
 * manager, and "listen" needs the event stream to be open. Every activity detach, config changes
 * included, destroys all adverts and resets the manager.
 */
package cc.fenvifen.client.application.plugin;

import android.app.Activity;
import android.util.Log;

import cc.fenvifen.client.ad.AdLoader;
import cc.fenvifen.client.ad.NativeAdManager;
import cc.fenvifen.client.ad.vendor.AdSdkManager;
import cc.fenvifen.client.ad2.AdManagerViewFactory;
import cc.fenvifen.client.splash.SplashViewFactory;

import com.bytedance.sdk.openadsdk.TTAdManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AdvertHubPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler, ActivityAware {
    /**
     * Constant false, so every log call here and in AdvertEventDispatcher (through isDebug) is
     * skipped.
     */
    private static final boolean DEBUG = false;
    @NotNull
    private static final String TAG = "AdvertHubPlugin";

    @NotNull
    private static final String CHANNEL_NAME = "plugins.fenvifen.cc/advert_hub";

    @NotNull
    private static final String LISTENER_CHANNEL_NAME = "plugins.fenvifen.cc/advert_hub_listener";

    /**
     * Codes passed to result.error and sink.error: UnSupport when the manager returns no loader,
     * NoAdvert for an unknown id or no open stream, Listened for a second listen, and Created for
     * an id already in use.
     */
    @NotNull
    private static final String ERROR_UNSUPPORTED = "UnSupport";
    @NotNull
    private static final String ERROR_NO_ADVERT = "NoAdvert";
    @NotNull
    private static final String ERROR_LISTENED = "Listened";
    @NotNull
    private static final String ERROR_CREATED = "Created";

    /**
     * Values of the event field in each payload; AdvertEventDispatcher reads them through the
     * static getters below.
     */
    @NotNull
    private static final String EVENT_CLOSED = "closed";
    @NotNull
    private static final String EVENT_LOADED = "loaded";
    @NotNull
    private static final String EVENT_CLICKED = "clicked";
    @NotNull
    private static final String EVENT_SHOWED = "showed";
    @NotNull
    private static final String EVENT_ERROR = "error";

    @Nullable
    private MethodChannel methodChannel;

    @Nullable
    private EventChannel eventChannel;

    /**
     * Sink of the single listener stream, shared by every advert that calls listen. onListen
     * replaces it and onCancel clears it.
     */
    @Nullable
    private EventChannel.EventSink eventSink;

    /**
     * Null before the first activity attach and after each detach. The ad manager initializer and
     * the permission call both require it and throw NullPointerException while it is null.
     */
    @Nullable
    private Activity activity;

    /**
     * Insertion-ordered map from the id given to "new" to that advert's state. It survives
     * activity detaches and is emptied by releaseAll rather than replaced.
     */
    @NotNull
    private final Lazy<Map<String, AdvertHubPlugin.AdvertData>> advertMapLazy = LazyKt.lazy(AdvertMapInitializer.INSTANCE);

    /**
     * Built on first use from the activity attached at that moment. A detach drops it, so the next
     * attachment builds one for its own activity.
     */
    @NotNull
    private Lazy<NativeAdManager> adManagerLazy = LazyKt.lazy(new AdManagerInitializer());

    /**
     * Made once per engine attach. The activity attach gives them the current manager or activity,
     * and the activity detach takes it back.
     */
    @Nullable
    private AdManagerViewFactory advertViewFactory;
    @Nullable
    private SplashViewFactory advertSplashFactory;

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        // Both channels share the engine's messenger; their names must match those used on the
        // Dart side.
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, CHANNEL_NAME);
        this.methodChannel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        EventChannel eventChannel = new EventChannel(binaryMessenger, LISTENER_CHANNEL_NAME);
        this.eventChannel = eventChannel;
        eventChannel.setStreamHandler(this);

        // The registration result is only logged.
        advertViewFactory = new AdManagerViewFactory(binaryMessenger, null);
        boolean advertView = binding.getPlatformViewRegistry()
                .registerViewFactory("plugins.fenvifen.cc/advertview", advertViewFactory);

        advertSplashFactory = new SplashViewFactory(binaryMessenger, null);
        boolean advertSplash = binding.getPlatformViewRegistry()
                .registerViewFactory("plugins.fenvifen.cc/advertsplash", advertSplashFactory);

        if (DEBUG) {
            Log.d(AdvertHubPlugin.TAG, "onAttachedToEngine: " + advertView + ", " + advertSplash);
        }
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        // Handlers are removed so the engine stops delivering calls and stream requests to this
        // instance.
        EventChannel eventChannel = this.eventChannel;
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        }
        this.eventChannel = null;

        MethodChannel methodChannel = this.methodChannel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.methodChannel = null;
    }

    @Override
    public void onDetachedFromActivity() {
        // The factories drop the manager and activity first. Then every advert is destroyed and
        // the map emptied, and a fresh lazy is installed so the next attach builds a manager for
        // its own activity. Ids created before the detach are unknown afterwards, so load or show
        // on them replies NoAdvert.
        AdManagerViewFactory advertViewFactory = this.advertViewFactory;
        if (advertViewFactory != null) {
            advertViewFactory.clearManager();
        }
        SplashViewFactory advertSplashFactory = this.advertSplashFactory;
        if (advertSplashFactory != null) {
            advertSplashFactory.clearActivity();
        }
        releaseAll();
        adManagerLazy = LazyKt.lazy(new AdManagerInitializer());
        activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change takes the full detach path, so adverts do not survive it and must
        // be created again after the reattach.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
        // Must be set before getAdManager, whose lazy initializer requires a non-null activity.
        activity = binding.getActivity();

        // The first call after a detach builds the manager for this activity, and the view factory
        // receives that same instance. requireNonNull throws if onAttachedToEngine has not made
        // the factories.
        NativeAdManager manager = getAdManager();
        SplashViewFactory advertSplashFactory = Objects.requireNonNull(this.advertSplashFactory);
        advertSplashFactory.setActivity(activity);
        AdManagerViewFactory advertViewFactory = Objects.requireNonNull(this.advertViewFactory);
        advertViewFactory.setManager(manager);
    }

    @Override
    public void onListen(Object arguments, @NotNull EventChannel.EventSink events) {
        if (DEBUG) {
            Log.d(AdvertHubPlugin.TAG, "onListen: " + arguments);
        }
        // Adverts already holding an earlier sink keep it; an advert picks up this sink only on
        // its next listen.
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        if (DEBUG) {
            Log.d(AdvertHubPlugin.TAG, "onCancel: " + arguments);
        }
        this.eventSink = null;
        // Ads lose the ended stream too, so each can listen again on the next one.
        for (AdvertHubPlugin.AdvertData advertData : getAdvertMap().values()) {
            advertData.setSink(null);
        }
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        if (DEBUG) {
            Log.d(AdvertHubPlugin.TAG, "onMethodCall: " + call.method + " " + call.arguments);
        }
        // A call without a method name gets no reply.
        String method = call.method;
        if (method == null) {
            return;
        }

        String key;
        switch (method) {
            case "new": {
                // For example, id "a1" with a src and a type naming an AdLoader.AdType constant.
                // Any other type makes valueOf throw IllegalArgumentException. An id already in
                // the map replies Created and leaves the existing advert untouched.
                key = Objects.requireNonNull(call.<String>argument("id"));
                if (!getAdvertMap().containsKey(key)) {
                    String src = Objects.requireNonNull(call.<String>argument("src"));
                    String type = Objects.requireNonNull(call.<String>argument("type"));
                    // The dispatcher finds its entry by key, so any callback the loader fires from
                    // inside createLoader, before the put below, is dropped.
                    AdvertEventDispatcher listener = new AdvertEventDispatcher(this, key);
                    AdLoader advert = getAdManager().createLoader(src, AdLoader.AdType.valueOf(type), listener);
                    if (advert == null) {
                        result.error(ERROR_UNSUPPORTED, "non-support ad, (" + src + ", " + type + ")", null);
                        return;
                    } else {
                        // The entry starts with no sink and no event; the success reply carries
                        // the id.
                        getAdvertMap().put(key, new AdvertHubPlugin.AdvertData(key, advert, listener, null, null, null, null, null));
                        result.success(key);
                        return;
                    }
                } else {
                    result.error(ERROR_CREATED, "The ad(" + key + ") already created", null);
                    return;
                }
            }
            // The event stream must be open first. Lookup failures are reported on the stream and
            // in the reply.
            case "listen": {
                // Without an open stream there is nowhere to send events, so the call fails before
                // the id is read.
                EventChannel.EventSink sink = eventSink;
                if (sink == null) {
                    result.error(AdvertHubPlugin.ERROR_NO_ADVERT, "No sink", null);
                    return;
                }
                key = Objects.requireNonNull(call.<String>argument("id"));
                // Only an explicit true replays; null or false only attaches. With true, an advert
                // that has already fired, say "loaded", sends that latest payload right after the
                // success reply.
                Boolean now = call.argument("now");
                AdvertHubPlugin.AdvertData data = getAdvertMap().get(key);
                if (data == null) {
                    sink.error(AdvertHubPlugin.ERROR_NO_ADVERT, "The ad is not found", null);
                    result.error(AdvertHubPlugin.ERROR_NO_ADVERT, "The ad is not found", null);
                    return;
                }
                // Each advert takes one listener; unlisten clears it so that listen can succeed
                // again.
                if (data.getSink() != null) {
                    sink.error(AdvertHubPlugin.ERROR_LISTENED, "The listener is already register", null);
                    result.error(AdvertHubPlugin.ERROR_LISTENED, "The listener is already register", null);
                    return;
                }

                data.setSink(sink);
                result.success(key);
                if (Objects.equals(now, Boolean.TRUE) && data.getEvent() != null) {
                    data.notifySink();
                }
                return;
            }
            case "unlisten": {
                key = Objects.requireNonNull(call.<String>argument("id"));
                AdvertHubPlugin.AdvertData data = getAdvertMap().get(key);
                // An unknown id is not an error. Like release, load and show, this case falls
                // through to the success reply with the id.
                if (data != null) {
                    data.setSink(null);
                }
                break;
            }
            case "release": {
                key = Objects.requireNonNull(call.<String>argument("id"));
                // The entry is removed before destroy, so any callback the destroy triggers finds
                // no entry and is dropped by the dispatcher.
                AdvertHubPlugin.AdvertData data = getAdvertMap().remove(key);
                if (data != null) {
                    data.release();
                }
                break;
            }
            case "load": {
                key = Objects.requireNonNull(call.<String>argument("id"));
                AdvertHubPlugin.AdvertData data = getAdvertMap().get(key);
                if (data == null) {
                    result.error(AdvertHubPlugin.ERROR_NO_ADVERT, "The ad is not found", null);
                    return;
                }

                // The reply only confirms the call was made; the outcome arrives later as an event
                // on the advert's sink.
                data.getAd().load();
                break;
            }
            case "show": {
                key = Objects.requireNonNull(call.<String>argument("id"));
                AdvertHubPlugin.AdvertData data = getAdvertMap().get(key);
                if (data == null) {
                    result.error(AdvertHubPlugin.ERROR_NO_ADVERT, "The ad is not found", null);
                    return;
                }

                data.getAd().show();
                break;
            }
            case "requestPermissionIfNecessaryByToutiao": {
                // Replies null once the request is made, and throws if no activity is attached.
                TTAdManager ttAdManager = AdSdkManager.getAdManager();
                ttAdManager.requestPermissionIfNecessary(Objects.requireNonNull(activity));

                result.success(null);
                return;
            }
            // Unrecognised methods return without calling result.
            default:
                return;
        }

        // Shared success reply, carrying the id, for the cases that break out of the switch.
        result.success(key);
    }

    private Map<String, AdvertHubPlugin.AdvertData> getAdvertMap() {
        return advertMapLazy.getValue();
    }

    private NativeAdManager getAdManager() {
        return adManagerLazy.getValue();
    }

    /**
     * Each advert is destroyed while iterating the values, and only then is the map cleared.
     * release does not touch the map, so the loop never modifies what it walks.
     */
    private void releaseAll() {
        for (AdvertHubPlugin.AdvertData advertData : getAdvertMap().values()) {
            advertData.release();
        }
        getAdvertMap().clear();
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    @NotNull
    public static String getTag() {
        return TAG;
    }

    public static String getShowedEvent() {
        return EVENT_SHOWED;
    }

    public static String getLoadedEvent() {
        return EVENT_LOADED;
    }

    public static String getClickedEvent() {
        return EVENT_CLICKED;
    }

    public static String getErrorEvent() {
        return EVENT_ERROR;
    }

    public static String getClosedEvent() {
        return EVENT_CLOSED;
    }

    /**
     * Gives AdvertEventDispatcher the live map itself, so its lookups see every put and remove
     * made here. The first call creates the map.
     */
    public static Map<String, AdvertHubPlugin.AdvertData> getAdvertMapOf(AdvertHubPlugin plugin) {
        return plugin.getAdvertMap();
    }

    /**
     * Per-advert state: the loader, its dispatcher, the sink it reports to, and the latest event
     * with its amount, errno and message. Both the dispatcher and the method handler call the
     * setters.
     */
    static final class AdvertData {
        @NotNull
        private final String id;
        @NotNull
        private final AdLoader ad;
        @NotNull
        private AdLoader.ProgressListener listener;
        @Nullable
        private EventChannel.EventSink sink;
        @Nullable
        private String event;
        @Nullable
        private Double amount;
        @Nullable
        private Integer errno;
        @Nullable
        private String message;

        public final AdLoader getAd() {
            return ad;
        }

        @Nullable
        public final String getEvent() {
            return this.event;
        }

        @Nullable
        public final EventChannel.EventSink getSink() {
            return sink;
        }

        /**
         * The sink is cleared before destroy, so nothing reaches Dart for this advert afterwards,
         * even if destroy triggers a callback that updates the fields.
         */
        public final void release() {
            sink = null;
            ad.destroy();
        }

        /**
         * Sends the stored state as one map with keys id, event, amount, errno and message, unset
         * fields as null. With no sink nothing is sent, and the state stays for a later replay.
         */
        public final void notifySink() {
            EventChannel.EventSink sink = this.sink;
            if (sink != null) {
                Map<String, Object> payload = new LinkedHashMap<>();
                payload.put("id", this.id);
                payload.put("event", this.event);
                payload.put("amount", this.amount);
                payload.put("errno", this.errno);
                payload.put("message", this.message);
                sink.success(payload);
            }

        }

        public final void setSink(@Nullable EventChannel.EventSink sink) {
            this.sink = sink;
        }

        public final void setEvent(@Nullable String event) {
            this.event = event;
        }

        public final void setAmount(@Nullable Double amount) {
            this.amount = amount;
        }

        public final void setErrno(@Nullable Integer errno) {
            this.errno = errno;
        }

        public final void setMessage(@Nullable String message) {
            this.message = message;
        }

        public AdvertData(@NotNull String id, @NotNull AdLoader ad, @NotNull AdLoader.ProgressListener listener,
                          @Nullable EventChannel.EventSink sink, @Nullable String event, @Nullable Double amount,
                          @Nullable Integer errno, @Nullable String message) {
            this.id = id;
            this.ad = ad;
            this.listener = listener;
            this.sink = sink;
            this.event = event;
            this.amount = amount;
            this.errno = errno;
            this.message = message;
        }

        /**
         * Compares all eight fields by value, mutable ones included.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AdvertData) {
                    AdvertData other = (AdvertData) o;
                    if (Objects.equals(id, other.id) && Objects.equals(ad, other.ad)
                            && Objects.equals(listener, other.listener) && Objects.equals(sink, other.sink)
                            && Objects.equals(event, other.event) && Objects.equals(amount, other.amount)
                            && Objects.equals(errno, other.errno) && Objects.equals(message, other.message)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with multiplier 31, a null field counting as
            // 0. Because mutable fields take part, the hash changes whenever a setter runs.
            int hash = (id != null ? id.hashCode() : 0) * 31;
            hash = (hash + (ad != null ? ad.hashCode() : 0)) * 31;
            hash = (hash + (listener != null ? listener.hashCode() : 0)) * 31;
            hash = (hash + (sink != null ? sink.hashCode() : 0)) * 31;
            hash = (hash + (event != null ? event.hashCode() : 0)) * 31;
            hash = (hash + (amount != null ? amount.hashCode() : 0)) * 31;
            hash = (hash + (errno != null ? errno.hashCode() : 0)) * 31;
            return hash + (message != null ? message.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "AdvertData(id=" + id + ", ad=" + ad + ", listener=" + listener + ", sink=" + sink + ", event="
                    + event + ", amount=" + amount + ", errno=" + errno + ", message=" + message + ")";
        }

    }


    /**
     * Runs on the first getAdManager call and throws if no activity is attached yet.
     */
    private class AdManagerInitializer implements Function0<NativeAdManager> {
        /**
         * Reads the activity field at the moment of the first getAdManager call, not when the
         * initializer is created.
         */
        @Override
        public NativeAdManager invoke() {
            return new NativeAdManager(Objects.requireNonNull(activity), false);
        }
    }
}
