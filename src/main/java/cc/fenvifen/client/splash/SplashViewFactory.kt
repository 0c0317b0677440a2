/*
 * Creates splash platform views for Flutter and gives each one the shared messenger and view, the
 * creation arguments cast to a map, and the activity most recently passed to setActivity.
 */
package cc.fenvifen.client.splash

import android.app.Activity
import android.content.Context
import android.view.View

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class SplashViewFactory(
  private val messenger: BinaryMessenger,
  private val view: View?,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  private var activity: Activity? = null

  fun setActivity(activity: Activity) {
    this.activity = activity
  }

  fun clearActivity() {
    activity = null
  }

  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    // create needs a setActivity call with no clearActivity after it, because a null activity
    // throws here.
    return SplashPlatformView(context, messenger, viewId, args as Map<String, *>, view, activity!!)
  }
}
