/*
 * Adds new instances of the app's three plugins to the given engine's plugin registry in a fixed
 * order. The engine then attaches each one, which for AdvertHubPlugin opens its channels.
 */
package cc.fenvifen.client.flutter;

import cc.fenvifen.client.application.plugin.AdvertHubPlugin;
import cc.fenvifen.client.application.plugin.ApplicationPlugin;
import cc.fenvifen.client.application.plugin.SharePlugin;

import io.flutter.embedding.engine.FlutterEngine;

import org.jetbrains.annotations.NotNull;

public final class FlutterPluginRegistrar {
    public static void registerPlugins(@NotNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ApplicationPlugin());
        flutterEngine.getPlugins().add(new AdvertHubPlugin());
        flutterEngine.getPlugins().add(new SharePlugin());
    }
}
