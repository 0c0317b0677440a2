/*
 * Script result callback that discards whatever value the page returns.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object DialogActionCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
