/*
 * A WebView script-result callback that ignores any value it receives.
 */
package client.android.com.wejob.ui.fragment

import android.webkit.ValueCallback

internal object NoOpValueCallbackEight : ValueCallback<Any?> {

    override fun onReceiveValue(value: Any?) {
        // NO-OP
    }
}
