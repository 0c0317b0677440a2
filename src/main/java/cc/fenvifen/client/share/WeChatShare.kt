/*
 * Sends web pages and images to WeChat through its OpenSDK; show() and load() use the chat scene,
 * while sendImage and sendWebpage accept any scene. Each send builds a WXMediaMessage with a
 * thumbnail made from a locally cached image, sends the request, then stores a weak reference to
 * the callback in callbacks keyed by the request's transaction string. Answers arrive later by
 * transaction, and both methods return null instead of a handle.
 */
package cc.fenvifen.client.share

import android.app.Activity
import android.graphics.BitmapFactory
import cc.fenvifen.client.ad.AdCallback
import cc.fenvifen.client.ad.AdHandle
import cc.fenvifen.client.ad.AdProvider
import cc.fenvifen.client.util.compressToBytes
import cc.fenvifen.client.util.scale
import com.mivitro.authorizable.qq.WeChatAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.lang.ref.WeakReference

object WeChatShare : AdProvider {

    /**
     * 30 * 1024 = 30720 bytes, the limit passed to compressToBytes for every thumbnail.
     */
    private const val MAX_THUMB_LENGTH = 30 * 1024L

    /**
     * The callbacks of the requests sent, by transaction, until WXEntryActivity hands each its
     * answer. Held weakly, so the caller keeps its callback.
     */
    val callbacks = mutableMapOf<String, WeakReference<AdCallback>>()

    override fun isLoaded(): Boolean {
        return WeChatAuth.instance.isInstalled()
    }

    override fun show(
        link: String, title: String, options: Map<String, *>?, callback: AdCallback?
    ): AdHandle? {
        return sendWebpage(SendMessageToWX.Req.WXSceneSession, link, title, options, callback)
    }

    override fun load(
        path: String, title: String, options: Map<String, *>?, callback: AdCallback?
    ): AdHandle? {
        return sendImage(SendMessageToWX.Req.WXSceneSession, path, title, options, callback)
    }

    fun sendImage(
        scene: Int, path: String, title: String, options: Map<String, *>?, callback: AdCallback?
    ): AdHandle? {
        val activity = options!!["activity"] as Activity
        val realUri = try {
            // A null result fails the !! and is caught, so it is reported like any other caching
            // error.
            AdProvider.Companion.cacheImage(activity, path)!!
        } catch (e: Exception) {
            callback?.onFailed(this, e.message ?: e.javaClass.name)
            return null
        }
        val imgObj = WXImageObject()
        imgObj.setImagePath(realUri.path)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // decodeFile returns null for files that are not images, which stops the send before
        // anything reaches WeChat.
        val bitmap = BitmapFactory.decodeFile(realUri.path) ?: run {
            callback?.onFailed(this, "Not an image: ${realUri.path}")
            return null
        }
        msg.title = title
        msg.thumbData = bitmap.scale(120).compressToBytes(MAX_THUMB_LENGTH)

        val req = SendMessageToWX.Req()
        // The cached file's path is the key, so sending the same image twice keeps only the later
        // callback in the map.
        req.transaction = realUri.path
        req.message = msg
        req.scene = scene
        WeChatAuth.instance.wxApi.sendReq(req)
        val weakCallback = callback?.let { WeakReference(it) }
        // The entry is added after sendReq; a null callback adds no entry.
        weakCallback?.let { callbacks[req.transaction] = it }
        return null
    }

    fun sendWebpage(
        scene: Int, link: String, title: String, options: Map<String, *>?, callback: AdCallback?
    ): AdHandle? {
        val activity = options!!["activity"] as Activity
        // A missing or blank "coverUrl" falls back to a fixed default cover.
        val coverUrl = (options["coverUrl"]?.toString()).takeUnless { it.isNullOrBlank() }
            ?: "http://www.share-cover.example/image/cover.png"
        val realUri = try {
            AdProvider.Companion.cacheImage(activity, coverUrl)!!
        } catch (e: Exception) {
            // A cover error is not fatal: the page is still sent, just without a thumbnail.
            e.printStackTrace()
            null
        }
        val webpage = WXWebpageObject(link)
        val msg = WXMediaMessage()
        msg.mediaObject = webpage
        msg.title = title
        msg.description = options["desc"]?.toString()
        if (null != realUri) {
            val bitmap = BitmapFactory.decodeFile(realUri.path)
            // The null-safe chain leaves thumbData null when the cover cannot be decoded.
            msg.thumbData = bitmap?.scale(120)?.compressToBytes(MAX_THUMB_LENGTH)
        }
        val req = SendMessageToWX.Req()
        // The link is the key, so repeated shares of one link overwrite each other's callback.
        req.transaction = link
        req.message = msg
        req.scene = scene
        WeChatAuth.instance.wxApi.sendReq(req)
        val weakCallback = callback?.let { WeakReference(it) }
        weakCallback?.let { callbacks[req.transaction] = it }
        return null
    }
}
