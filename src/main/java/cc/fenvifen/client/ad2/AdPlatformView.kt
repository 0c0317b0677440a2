package cc.fenvifen.client.ad2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import cc.fenvifen.client.ad.AdView
import cc.fenvifen.client.ad.NativeAdManager

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

/**
 * Shows the banner that the manager has ready for params' "source". While it has none, its pollAd
 * asks for more, and the view asks again every second until disposed.
 */
class AdPlatformView(
  context: Context,
  messenger: BinaryMessenger,
  viewId: Int,
  params: Map<String, *>,
  view: View?,
  private val manager: NativeAdManager,
) : PlatformView {
  private val source: String = params["source"] as String

  private val container = FrameLayout(context)

  private val handler = Handler(Looper.getMainLooper())

  private var ad: AdView? = null

  private val poll: Runnable = Runnable {
    ad = manager.pollAd(source, AdView.AdSize.Small)
    ad?.let {
      container.addView(it)
      it.refresh()
    } ?: handler.postDelayed(poll, 1000)
  }

  init {
    poll.run()
  }

  override fun getView(): View = container

  override fun dispose() {
    handler.removeCallbacks(poll)
    ad?.destroy()
  }
}
