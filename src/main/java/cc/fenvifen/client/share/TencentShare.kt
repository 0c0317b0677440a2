/*
 * Base for sharing through the Tencent SDK that keeps the caller's AdCallback until the SDK
 * answers through IUiListener. Subclasses call shareWithBundle, which checks that QQLoginManager
 * reports the app installed, stores the callback, builds a Bundle of title, summary, link and
 * image list, and hands it with the Activity to func to send. onCancel, onComplete and onError map
 * to onReady, onDismiss and onFailed and then clear the stored callback, so each answer reaches it
 * at most once. One callback is held at a time, so a second share before the first answer replaces
 * it.
 */
package cc.fenvifen.client.share

import android.app.Activity
import android.os.Bundle
import cc.fenvifen.client.ad.AdCallback
import cc.fenvifen.client.ad.AdHandle
import cc.fenvifen.client.ad.AdProvider
import com.mivitro.authorizable.qq.QQLoginManager
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

abstract class TencentShare : AdProvider, IUiListener {

    private var callback: AdCallback? = null
    /**
     * Shared with QQLoginManager rather than created per instance.
     */
    protected val tencent: Tencent = QQLoginManager.tencent

    private fun clearCallback() {
        callback = null
    }

    override fun isLoaded(): Boolean {
        return QQLoginManager.isInstalled()
    }

    override fun show(
        link: String,
        title: String,
        options: Map<String, *>?,
        callback: AdCallback?
    ): AdHandle? {
        TODO("not implemented")
    }

    override fun onCancel() {
        callback?.onReady(this)
        clearCallback()
    }

    override fun onComplete(response: Any) {
        callback?.onDismiss(this)
        clearCallback()
    }

    override fun onError(error: UiError) {
        callback?.onFailed(this, error.errorMessage)
        clearCallback()
    }

    protected fun shareWithBundle(
        link: String,
        summary: String?,
        title: String,
        options: Map<String, Any>?,
        callback: AdCallback?,
        func: (activity: Activity, params: Bundle) -> Unit
    ): AdHandle? {
        if (isLoaded()) {
            this.callback = callback
            // Requires options to hold an Activity under "activity"; a null map or missing entry
            // throws.
            val activity = options!!["activity"] as Activity
            val params = Bundle()
            params.putInt("req_type", 6)
            params.putString("title", title)
            params.putString("summary", summary)
            params.putString("targetUrl", link)
            // The link is also sent as the only image URL.
            params.putStringArrayList("imageUrl", arrayListOf(link))
            func(activity, params)
        } else {
            // When the app is not installed the callback fails at once and nothing is stored.
            callback?.onFailed(this, "Please install first.")
        }
        // Returns null on both paths, so callers get no AdHandle.
        return null
    }
}
