/*
 * Script result callback whose handler drops the returned value unread.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object DiscardedResultCallback : ValueCallback<String> {
  override fun onReceiveValue(value: String?) {
    // noop
  }
}
