/*
 * Script result callback with an empty handler; returned values are dropped.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object NoOpScriptCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
