/*
 * Result callback for evaluated scripts; every returned value is ignored.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object DialogEventCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
