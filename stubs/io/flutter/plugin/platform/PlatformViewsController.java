// Stand-in for the Flutter embedding (io.flutter), which can't be had here: the engine's platform view factories and views.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Lets a host or test do what Dart would: create views by type and dispose them. */
public final class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformViewFactory getFactory(String viewType) {
        return factories.get(viewType);
    }

    /**
     * Creates a view with the factory registered for viewType, passing args through the factory's
     * codec as Dart's creation parameters would be. Throws if the type is unknown or the id taken.
     */
    public PlatformView createView(Context context, String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("No factory for view type " + viewType);
        }
        if (views.containsKey(id)) {
            throw new IllegalStateException("View id " + id + " is already in use");
        }
        MessageCodec<Object> codec = factory.getCreateArgsCodec();
        Object decodedArgs = codec == null ? null : codec.decodeMessage(codec.encodeMessage(args));
        PlatformView view = factory.create(context, id, decodedArgs);
        views.put(id, view);
        return view;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }

    /** Disposes the view and forgets its id; does nothing for an unknown id. */
    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            view.dispose();
        }
    }

    public void disposeAll() {
        for (Integer id : new ArrayList<>(views.keySet())) {
            disposeView(id);
        }
    }
}
