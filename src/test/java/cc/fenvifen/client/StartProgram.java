package cc.fenvifen.client;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import client.android.com.wejob.R;

import com.github.ixronia.BookReaderView;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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

/**
 * The start command's host (see README): Robolectric creates App from the manifest and launches
 * MainActivity; this class then plays the Dart side, which the Flutter stand-in can't. It calls one
 * method (-Dmethod, -Dargs as JSON, -Dchannel) and prints the reply and what the plugins send to
 * Dart. A screen that the call opens runs for a while; -Dpng saves what it shows, and -Daction=back
 * finishes it, so that the call's reply comes. Drawing takes Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE), which it ships for x86_64 Linux and for macOS.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    private static final String[] CHANNELS = {"plugins.fenvifen.cc/application",
            "plugins.fenvifen.cc/advert_hub", "plugins.fenvifen.cc/advert_hub_listener",
            "plugins.fenvifen.cc/share"};
    private boolean answered;

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = ((MainActivity) main).getFlutterEngine().getDartExecutor();
        for (String channel : CHANNELS) {
            dart.setMessageHandler(channel, (message, reply) -> {
                System.out.println("from " + channel + ": " + StandardMessageCodec.INSTANCE.decodeMessage(message));
                reply.reply(null);
            });
        }
        String method = System.getProperty("method");
        Object args = toJava(new JSONTokener(System.getProperty("args", "null")).nextValue());
        new MethodChannel(dart, System.getProperty("channel", CHANNELS[0])).invokeMethod(method, args,
                new MethodChannel.Result() {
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
        // is finished.
        ShadowActivity.IntentForResult opened = null;
        for (int i = 0; i < 200 && !answered && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            opened = shadowOf(main).getNextStartedActivityForResult();
        }
        if (opened != null) {
            Class<? extends Activity> type = Class.forName(opened.intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, opened.intent).setup();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("opened " + type.getName());
            if (System.getProperty("png") != null) {
                View view = screen.get().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Robolectric has no OpenGL: the reader's surface, which lies under the window, gets
                // the background and the page that its renderer would draw, through the same calls.
                BookReaderView reader = view.findViewById(R.id.reader);
                if (reader != null) {
                    int[] at = new int[2];
                    reader.getLocationInWindow(at);
                    canvas.translate(at[0], at[1]);
                    canvas.drawBitmap(reader.getMStyleProvider().getStyle().getBackground(), 0, 0, null);
                    BookReaderView.controllerOf(reader).getFlipCallback().drawPage(canvas);
                    canvas.translate(-at[0], -at[1]);
                    screen.get().getWindow().setBackgroundDrawable(null);
                }
                view.draw(canvas);
                try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + System.getProperty("png"));
            }
            if ("back".equals(System.getProperty("action"))) {
                screen.get().onBackPressed();
                shadowOf(getMainLooper()).idle();
                shadowOf(main).receiveResult(opened.intent, shadowOf(screen.get()).getResultCode(),
                        shadowOf(screen.get()).getResultIntent());
                shadowOf(getMainLooper()).idle();
            }
        }
        // The device's storage outlives the run, as on a phone, so a later run opens what this one stored.
        Field kept = Class.forName("org.robolectric.util.TempDirectory").getDeclaredField("tempDirectoriesToDelete");
        kept.setAccessible(true);
        ((Set<?>) kept.get(null)).clear();
    }

    private void answer(String line) {
        answered = true;
        System.out.println(line);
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
