/*
 * Does nothing with the value a completed script hands back.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object DialogScriptCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
