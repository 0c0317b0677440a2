// Stand-in for the Flutter embedding (io.flutter), which can't be had here: holds the activity result listener type.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        /** Returns true if the result was handled. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
