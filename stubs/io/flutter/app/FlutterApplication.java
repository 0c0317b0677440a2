// Stand-in for the Flutter embedding (io.flutter), which can't be had here: the application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
