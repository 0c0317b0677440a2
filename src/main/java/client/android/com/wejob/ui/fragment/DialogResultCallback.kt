/*
 * Accepts a script evaluation result and does nothing with it.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object DialogResultCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
