// Stand-in for the Flutter embedding (io.flutter), which can't be had here: where plugins register view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false, keeping the earlier factory, if the type is already registered. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
