// Stand-in for the Flutter embedding (io.flutter), which can't be had here: holds the plugins, both messenger ends and the platform views.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * No Dart runs here. getDartExecutor() is the Dart end of the messenger pair, so a host or test can
 * play the Dart program; plugins get the other end, getDartExecutor().getPeer().
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext();
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                applicationContext != null ? applicationContext : context, dartExecutor.getPeer(),
                platformViewsController));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The Dart end: channels made on it act as the Dart program. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Disposes the platform views, then detaches every plugin from the activity and the engine. */
    public void destroy() {
        platformViewsController.disposeAll();
        plugins.removeAll();
    }
}
