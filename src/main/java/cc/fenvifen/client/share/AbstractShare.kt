/*
 * Shares text or an image with one app component picked by the subclass, by starting an
 * ACTION_SEND intent for a result. show() forwards to shareText, while load() first turns the path
 * into a FileProvider content URI, downloading http and https links into the external cache. Both
 * resolve the intent with the package manager, start it with request code 9211 and return an
 * AdHandle whose onActivityResult the caller must forward: RESULT_OK becomes onDismiss and
 * RESULT_CANCELED becomes onReady. Both read an Activity from options under "activity" and return
 * null when nothing resolves or starting fails.
 */
package cc.fenvifen.client.share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import cc.fenvifen.client.ad.AdCallback
import cc.fenvifen.client.ad.AdHandle
import cc.fenvifen.client.ad.AdProvider
import cc.fenvifen.client.util.Md5Util
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

abstract class AbstractShare : AdProvider {
    abstract fun getShareComponent(): ComponentName

    override fun show(
        link: String,
        title: String,
        options: Map<String, *>?,
        callback: AdCallback?
    ): AdHandle? {
        return shareText(link, title, options, callback)
    }

    open fun shareText(
        text: String, subject: String, options: Map<String, *>?, callback: AdCallback?
    ): AdHandle? {
        // options must be non-null and hold an Activity under "activity", otherwise this line
        // throws.
        val activity = options!!["activity"] as Activity
        val pm = activity.packageManager
        val intent = Intent(Intent.ACTION_SEND)
            .setComponent(getShareComponent())
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        // resolveActivity returns null when no installed app matches the component, so the method
        // skips to return null without starting anything or calling the callback.
        pm.resolveActivity(intent, 0)?.let { ri ->
            try {
                // The intent is pinned to the exact package and class that resolved.
                activity.startActivityForResult(
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name), 9211
                )
                return object : AdHandle {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        // Results with other request codes are ignored, so an activity can forward
                        // all its results to this handle.
                        if (requestCode != 9211) return
                        // Result codes other than OK and CANCELED, such as RESULT_FIRST_USER, call
                        // no callback.
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                callback?.onDismiss(this@AbstractShare)
                            }
                            Activity.RESULT_CANCELED -> {
                                callback?.onReady(this@AbstractShare)
                            }
                        }
                    }

                    override fun cancel() {
                        TODO("not implemented")
                    }
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    override fun load(
        path: String,
        title: String,
        options: Map<String, *>?,
        callback: AdCallback?
    ): AdHandle? {
        val activity = options!!["activity"] as Activity
        val realUri = if (path.matches("https?://.*".toRegex())) {
            var fos: FileOutputStream? = null
            var fis: InputStream? = null
            try {
                // The file name is the MD5 of the URL, so sharing the same link again overwrites
                // the same cache file.
                val file = File(activity.externalCacheDir, Md5Util.md5(path))
                fos = FileOutputStream(file)
                fis = URL(path).openStream()
                // readBytes holds the whole response in memory before it is written.
                fos.write(fis.readBytes())
                FileProvider.getUriForFile(
                    activity, "client.android.com.wejob.fileProvider", file
                )
            } catch (e: Exception) {
                // The failure text is the exception message, or its class name when there is none;
                // finally still closes both streams.
                callback?.onFailed(this, e.message ?: e.javaClass.name)
                return null
            } finally {
                fos?.close()
                fis?.close()
            }
        } else {
            if (path.startsWith("file://")) {
                FileProvider.getUriForFile(
                    activity, "client.android.com.wejob.fileProvider",
                    File(Uri.parse(path).path)
                )
            } else {
                FileProvider.getUriForFile(
                    activity, "client.android.com.wejob.fileProvider", File(path)
                )
            }
        }
        val pm = activity.packageManager
        val intent = Intent(Intent.ACTION_SEND)
            .setComponent(getShareComponent())
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, realUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pm.resolveActivity(intent, 0)?.let { ri ->
            try {
                activity.startActivityForResult(
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name), 9211
                )
                return object : AdHandle {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if (requestCode != 9211) return
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                callback?.onDismiss(this@AbstractShare)
                            }
                            Activity.RESULT_CANCELED -> {
                                callback?.onReady(this@AbstractShare)
                            }
                        }
                    }

                    override fun cancel() {
                    }
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }
}
