/*
 * Sets the activity's status bar to a color given as text, such as "#3F51B5", on Android 5.0 and
 * later. Older versions are left unchanged.
 */
package client.android.com.wejob.ui.fragment

import android.graphics.Color
import android.os.Build
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

internal class SetStatusBarColor(private val activity: FragmentActivity,
    private val colorString: String) : Runnable {
  override fun run() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A string that cannot be parsed throws here, after the flag has already been set.
        window.statusBarColor = Color.parseColor(colorString)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
