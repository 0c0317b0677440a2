/*
 * Receives a script's result value and keeps none of it.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object IgnoredResultCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
