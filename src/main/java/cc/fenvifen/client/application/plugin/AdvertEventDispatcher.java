/*
 * Adapts one advert's AdLoader callbacks into named events kept on that advert's AdvertData in the
 * plugin's map. Each callback picks one of the plugin's event names and passes it to updateEvent
 * with its details: a progress value, or an error code and message. updateEvent records them and
 * pushes a payload to the advert's sink when one is attached. The dispatcher holds only the plugin
 * and the id, never the data itself, so it always acts on whatever entry the map currently has.
 */
package cc.fenvifen.client.application.plugin;

import android.util.Log;

import cc.fenvifen.client.ad.AdLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class AdvertEventDispatcher implements AdLoader.ProgressListener {
    @NotNull
    private final String id;
    @NotNull
    private final String advertId;
    private final AdvertHubPlugin plugin;

    private AdvertHubPlugin.AdvertData getAdvert() {
        return AdvertHubPlugin.getAdvertMapOf(this.plugin).get(this.id);
    }

    /**
     * Every callback goes through here. The entry is looked up by id each time, so callbacks that
     * arrive before "new" stores the entry, or after "release" removes it, are dropped. Only the
     * event name is compared with the stored one, so a second error with another errno right after
     * an error is dropped too.
     */
    private void updateEvent(String event, Double amount, Integer errno, String message) {
        if (AdvertHubPlugin.isDebug()) {
            Log.d(AdvertHubPlugin.getTag(), "setEvent: " + event + " << " + this.id);
        }

        AdvertHubPlugin.AdvertData data = this.getAdvert();
        if (data == null) {
            if (AdvertHubPlugin.isDebug()) {
                Log.d(AdvertHubPlugin.getTag(), "Not found the ad, " + this.advertId + " >> " + event);
            }
            return;
        }

        // The same event is not sent twice in a row
        String beforeEvent = data.getEvent();
        if (Objects.equals(beforeEvent, event)) {
            if (AdvertHubPlugin.isDebug()) {
                Log.d(AdvertHubPlugin.getTag(), "Repeat event, " + this.advertId + " >> " + event);
            }
            return;
        }

        // The details are stored even when no sink is attached, so a later listen with now set can
        // replay the latest event. Fields the callback does not supply are reset to null.
        data.setAmount(amount);
        data.setErrno(errno);
        data.setMessage(message);
        data.setEvent(event);
        data.notifySink();
    }

    @Override
    public void onProgress(@NotNull AdLoader ad, float progress) {
        this.updateEvent(AdvertHubPlugin.getClosedEvent(), (double) progress, null, null);
    }

    @Override
    public void onClose(@NotNull AdLoader ad) {
        this.updateEvent(AdvertHubPlugin.getClickedEvent(), null, null, null);
    }

    @Override
    public void onError(@NotNull AdLoader ad, int errno, @Nullable String message) {
        this.updateEvent(AdvertHubPlugin.getErrorEvent(), null, errno, message);
    }

    @Override
    public void onLoaded(@NotNull AdLoader ad) {
        this.updateEvent(AdvertHubPlugin.getLoadedEvent(), null, null, null);
    }

    @Override
    public void onShow(@NotNull AdLoader ad) {
        this.updateEvent(AdvertHubPlugin.getShowedEvent(), null, null, null);
    }

    AdvertEventDispatcher(AdvertHubPlugin plugin, String id) {
        this.plugin = plugin;
        this.id = id;
        this.advertId = this.id;
    }
}
