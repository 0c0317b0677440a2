/*
 * Supplies the empty insertion-ordered map behind the plugin's lazy advert map. One shared
 * INSTANCE suffices because each invoke returns a new map.
 */
package cc.fenvifen.client.application.plugin;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

final class AdvertMapInitializer implements Function0<Map<String, AdvertHubPlugin.AdvertData>> {
    public static final AdvertMapInitializer INSTANCE = new AdvertMapInitializer();

    @NotNull
    @Override
    public Map<String, AdvertHubPlugin.AdvertData> invoke() {
        return new LinkedHashMap<>();
    }

    private AdvertMapInitializer() {
    }
}
