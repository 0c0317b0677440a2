/*
 * Boots the app under Robolectric and builds the main activity with its Flutter engine. It then
 * sends one call each over the application, advert hub and share channels, the way Dart would.
 * Every reply, a success value or an error code, is appended to one shared list. The main looper
 * is drained before the list is compared, so the replies are expected back in the order the calls
 * were made.
 */
package cc.fenvifen.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by every call's result callback, in arrival order. An error adds only its code, which
     * is why the expected list mixes plain values and codes.
     */
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void appStartsAndTheMainActivityAnswersOnTheThreeChannels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        Map<String, Object> advert = new HashMap<>();
        advert.put("id", "a");
        // The gdt source with an interstitial is expected to be refused with UnSupport, the same
        // pair AdvertHubPluginTest checks.
        advert.put("src", "gdt");
        advert.put("type", "Interstitial");
        Map<String, Object> share = new HashMap<>();
        // No sharing app is installed in this test, so this link share is expected to fail with
        // ShareFailed.
        share.put("target", 3);
        share.put("link", "https://a.example/1");
        share.put("title", "T");
        call(dart, "plugins.fenvifen.cc/application", "isDeviceRooted", null);
        call(dart, "plugins.fenvifen.cc/advert_hub", "new", advert);
        call(dart, "plugins.fenvifen.cc/share", "shareLink", share);
        // Replies are posted to the main looper; without idling it, answers would still be empty
        // at the assertion.
        shadowOf(getMainLooper()).idle();
        // false is the root check's answer on the default Robolectric build, and the two codes
        // come from the refused advert source and the failed share.
        assertEquals(Arrays.asList(false, "UnSupport", "ShareFailed"), answers);
    }

    /**
     * A fresh channel on the engine's executor reaches the plugins that MainActivity registered.
     * notImplemented is stored as a marker string, so a method without a handler would show in the
     * comparison.
     */
    private void call(DartExecutor dart, String channel, String method, Object arguments) {
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
    }
}
