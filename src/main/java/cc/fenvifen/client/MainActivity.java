package cc.fenvifen.client;

import cc.fenvifen.client.flutter.FlutterPluginRegistrar;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher: hosts the Flutter engine that draws the screens, with the app's plugins on it.
 */
public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterPluginRegistrar.registerPlugins(flutterEngine);
    }
}
