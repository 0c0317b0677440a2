/*
 * Builds ad platform views for Flutter: the host supplies a NativeAdManager through setManager,
 * and each create call passes that manager, the shared messenger, the optional view and the
 * creation arguments to a new AdPlatformView.
 */
package cc.fenvifen.client.ad2

import android.content.Context
import android.view.View

import cc.fenvifen.client.ad.NativeAdManager

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AdManagerViewFactory(
  private val messenger: BinaryMessenger,
  private val view: View?,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  private var manager: NativeAdManager? = null
  fun setManager(manager: NativeAdManager) {
    this.manager = manager
  }

  fun clearManager() {
    manager = null
  }

  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    // create needs a setManager call with no clearManager after it, because manager is
    // force-unwrapped; args must be a map, or the cast throws.
    return AdPlatformView(context, messenger, viewId, args as Map<String, *>, view, manager!!)
  }
}
