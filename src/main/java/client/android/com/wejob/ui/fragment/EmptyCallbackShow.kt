/*
 * Result callback for the show-dialog script; it ignores the value.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object EmptyCallbackShow : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
