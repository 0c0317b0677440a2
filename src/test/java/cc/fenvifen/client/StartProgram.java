package cc.fenvifen.client;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cc.fenvifen.client.share.TencentApps;

import client.android.com.wejob.R;
import client.android.com.wejob.wxapi.WXEntryActivity;

import com.github.ixronia.BookReaderView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command's host (see README): Robolectric creates App from the manifest and launches
 * MainActivity, with the device's storage mounted and -Dinstalled apps (qq, wechat) on it; this
 * class then plays the Dart side, which the Flutter stand-in can't. It opens the advert hub's event
 * stream, then makes one call (-Dmethod, -Dargs as JSON, -Dchannel) or several in order (-Dcalls),
 * each awaited, or creates a platform view (-Dview, -Dargs as its creation params) in the main
 * activity's window. It prints the replies, the events and what the plugins call on Dart, answering
 * those with -Danswers (null where not given). A screen that a call opens, a full-screen ad page
 * that it shows, or the view runs for -Dseconds of looper time; -Dpng saves what it shows, and
 * -Daction=back closes it, so that the call's reply comes. What a call sends to QQ or WeChat prints,
 * and -Daction=ok or back answers it as that app would. Drawing takes Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE), which it ships for x86_64 Linux and for macOS.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    private static final String APPLICATION = "plugins.fenvifen.cc/application";
    private static final String LISTENER = "plugins.fenvifen.cc/advert_hub_listener";
    private static final int VIEW_ID = 0;
    private final String action = System.getProperty("action");
    private final double seconds = Double.parseDouble(System.getProperty("seconds", "2"));
    private MainActivity main;
    private boolean answered;

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String app : System.getProperty("installed", "").split(",")) {
            if (app.equals("qq")) {
                TencentApps.INSTANCE.installQQ();
            } else if (app.equals("wechat")) {
                TencentApps.INSTANCE.installWeChat();
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = main.getFlutterEngine();
        DartExecutor dart = engine.getDartExecutor();
        Map<?, ?> answers = (Map<?, ?>) json(System.getProperty("answers", "{}"));
        for (String channel : new String[]{APPLICATION, "plugins.fenvifen.cc/advertsplash_" + VIEW_ID}) {
            new MethodChannel(dart, channel).setMethodCallHandler((call, result) -> {
                System.out.println("from " + channel + ": " + call.method + " " + call.arguments);
                result.success(answers.get(call.method));
            });
        }
        dart.setMessageHandler(LISTENER, (message, reply) -> System.out.println("event: "
                + (message == null ? "end" : ((List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message)).get(1))));
        new MethodChannel(dart, LISTENER).invokeMethod("listen", null);
        Object args = json(System.getProperty("args", "null"));
        if (System.getProperty("view") != null) {
            main.setContentView(engine.getPlatformViewsController()
                    .createView(main, System.getProperty("view"), VIEW_ID, args).getView());
            run(null);
            save(main.getWindow());
            engine.getPlatformViewsController().disposeView(VIEW_ID);
        } else {
            Map<String, Object> one = new HashMap<>();
            one.put("channel", System.getProperty("channel"));
            one.put("method", System.getProperty("method"));
            one.put("args", args);
            String calls = System.getProperty("calls");
            for (Object call : calls == null ? Collections.singletonList(one) : (List<?>) json(calls)) {
                Map<?, ?> it = (Map<?, ?>) call;
                call(it.get("channel") == null ? APPLICATION : (String) it.get("channel"), (String) it.get("method"), it.get("args"));
            }
        }
        // The device's storage outlives the run, as on a phone, so a later run opens what this one stored.
        Field kept = Class.forName("org.robolectric.util.TempDirectory").getDeclaredField("tempDirectoriesToDelete");
        kept.setAccessible(true);
        ((Set<?>) kept.get(null)).clear();
    }

    private void call(String channel, String method, Object args) throws Exception {
        answered = false;
        Dialog shown = ShadowDialog.getLatestDialog();
        new MethodChannel(main.getFlutterEngine().getDartExecutor(), channel)
                .invokeMethod(method, args, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer("reply to " + method + ": " + result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answer("error from " + method + ": " + code + " " + message + " " + details);
                    }

                    @Override
                    public void notImplemented() {
                        answer("not implemented: " + method);
                    }
                });
        // The reply may come from a worker thread's post, or only once a screen that the call opens
        // is finished, or the app that it sends to answers.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 200 && !answered; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
            if (started != null && !opened(started, shadowOf(main).getNextStartedActivityForResult())) {
                return;
            }
        }
        Dialog page = ShadowDialog.getLatestDialog();
        if (page != shown && page != null && page.isShowing()) {
            run(null);
            if (save(page.getWindow())) {
                page.onBackPressed();
                shadowOf(getMainLooper()).idle();
            }
        }
    }

    /** Runs a screen of the app's, or prints what went to another app; false if nothing answers it. */
    private boolean opened(Intent started, ShadowActivity.IntentForResult forResult) throws Exception {
        String app = started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage();
        if (!app.equals(main.getPackageName())) {
            System.out.println("sent to " + app + ": " + started.toUri(0));
            run(null);
            if (!"ok".equals(action) && !"back".equals(action)) {
                return false;
            }
            boolean ok = "ok".equals(action);
            if (app.equals("com.tencent.mm")) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.transaction = started.getStringExtra("_wxapi_basereq_transaction");
                resp.errCode = ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                Robolectric.buildActivity(WXEntryActivity.class, TencentApps.INSTANCE.weChatAnswers(resp)).create();
            } else {
                shadowOf(main).receiveResult(forResult.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        new Intent().putExtra("response", "{}"));
            }
            return true;
        }
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started).setup();
        System.out.println("opened " + type.getName());
        run(screen.get().getWindow().getDecorView());
        if (!save(screen.get().getWindow())) {
            return false;
        }
        screen.get().onBackPressed();
        shadowOf(getMainLooper()).idle();
        shadowOf(main).receiveResult(forResult.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        return true;
    }

    /**
     * Lets what shows run for -Dseconds of looper time. The user taps the right side of a screen
     * (tapped) every second, as a reader turns pages: the reader counts reading time only while it
     * is touched.
     */
    private void run(View tapped) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (tapped != null && i % 20 == 0) {
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    tapped.dispatchTouchEvent(MotionEvent.obtain(now, now, action, tapped.getWidth() * 0.75f, tapped.getHeight() / 2f, 0));
                }
            }
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Saves -Dpng of the window; true if -Daction=back. */
    private boolean save(Window window) throws Exception {
        if (System.getProperty("png") != null) {
            View view = window.getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Robolectric has no OpenGL: the reader's surface, which lies under the window, gets
            // the background and the page that its renderer would draw, through the same calls.
            BookReaderView reader = view.findViewById(R.id.reader);
            if (reader != null) {
                int[] at = new int[2];
                reader.getLocationInWindow(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                canvas.drawBitmap(reader.getStyleProvider().getStyle().getBackground(), 0, 0, null);
                BookReaderView.controllerOf(reader).getFlipCallback().drawPage(canvas);
                canvas.restore();
                window.setBackgroundDrawable(null);
            }
            view.draw(canvas);
            try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + System.getProperty("png"));
        }
        return "back".equals(action);
    }

    private void answer(String line) {
        answered = true;
        System.out.println(line);
    }

    private static Object json(String text) throws Exception {
        return toJava(new JSONTokener(text).nextValue());
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
