/*
 * Shows a web page in a fragment whose toolbar title comes from the caller or, if none was given,
 * from the page, and turns page download requests into DownloadManager jobs. A download request
 * first checks external storage, then asks the permission delegate for access, passing a
 * DownloadCallback that later answers through onRequestPermission and complete. For that reason
 * the fragment forwards permission and activity results to the same delegate. Before enqueuing,
 * complete looks for an active download of the same URL and offers to restart it. Each accepted
 * download is reported to the listener found at attach time.
 */
package cc.fenvifen.client.reader2

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import cc.fenvifen.client.ui.delegate.PermissionDelegate
import cc.fenvifen.client.util.Md5Util
import cc.fenvifen.client.util.getDownloadByUrl
import cc.fenvifen.client.util.isSdcardMounted
import client.android.com.wejob.R

class UrlFragment : WebViewFragment() {

    /**
     * Implemented by the host activity or parent fragment. It is told of each download that
     * DownloadManager accepted, with its id, URL and the content-disposition text received.
     */
    interface UrlListener {

        fun onDownloadStarted(fragment: UrlFragment, id: Long, uri: String, disposition: String?)

    }

    companion object Factory {

        /**
         *
         * @param url 该fragment要开始加载的URL，如 http://www.baidu.com
         * @param title 此fragment的标题，由启动方定义。
         *              如果这里是null，fragment会监听webview的标题变化来设置自己的标题。
         */
        fun newInstance(url: String, title: String? = null): UrlFragment {
            // Arguments are stored under the keys read back in onViewCreated and onTitleReceived.
            // A null title is stored as null, which makes the fragment follow page titles instead.
            return UrlFragment().apply {
                arguments = Bundle().also {
                    it.putString("extra:url", url)
                    it.putString("extra::title", title)
                }
            }
        }

    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached, and downloads that
     * start then are not reported.
     */
    private var listener: UrlListener? = null

    /**
     * Created on first use, which is either onDownloadRequested or the first result forwarded to
     * it.
     */
    private val delegate by lazy {
        PermissionDelegate(212, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_url, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).also {
            // Navigation steps back through the page history first, and pops this fragment off the
            // back stack only once there is no history left.
            it.setNavigationOnClickListener {
                val webView = view.findViewById<WebView>(R.id.web_view)
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    activity!!.supportFragmentManager.popBackStack()
                }
            }
        }
        val title = arguments!!.getString("extra::title")
        // With a caller-supplied title the text is fixed here, and onTitleReceived leaves it
        // alone.
        if (title != null) {
            view.findViewById<AppCompatTextView>(R.id.title).also {
                it.text = arguments!!.getString("extra::title")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context is checked before the parent fragment. If neither implements
        // UrlListener, the listener stays null.
        when {
            context is UrlListener -> listener = context
            parentFragment is UrlListener -> listener = parentFragment as UrlListener
        }
    }

    override fun onTitleReceived(title: String) {
        if (arguments!!.getString("extra::title") != null) {
            return
        }
        requireView()
            .findViewById<AppCompatTextView>(R.id.title)
            .text = title
    }

    override fun onDownloadRequested(url: String, ua: String?, cd: String?, mimetype: String?, len: Long) {
        val message = "onDownloadStart: url=$url，mimetype=$mimetype，agent=$ua，desc=$cd，length=$len"
        // Without mounted storage nothing is downloaded. Otherwise the request goes through the
        // permission flow, with the URL, the third argument as content disposition, and the MIME
        // type carried in a DownloadCallback.
        if (isSdcardMounted()) {
            delegate.requestPermission(DownloadCallback(url, cd, mimetype), Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            Toast.makeText(context, R.string.url_no_sdcard, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result callbacks are passed on to the delegate that requestPermission was called
        // on.
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Carries one download request through the permission flow. Being inner, it reaches the
     * fragment's context, activity and listener.
     */
    inner class DownloadCallback(private val url: String, private val contentDisposition: String?, private val mimeType: String?) :
        PermissionDelegate.Callback {

        override fun onRequestPermission(
            delegate: PermissionDelegate,
            permission: String,
            handler: PermissionDelegate.GrantHandler
        ) {
            // If the fragment has no activity, no dialog is shown, and the handler is neither
            // granted nor aborted.
            activity?.runOnUiThread {
                AlertDialog.Builder(this@UrlFragment.activity!!)
                    .setCancelable(false)
                    .setTitle(R.string.url_externel_sdcard_title)
                    .setMessage(this@UrlFragment.context!!.getString(R.string.url_externel_sdcard_message))
                    .setPositiveButton(R.string.url_externel_sdcard_positive) { dialog, which -> handler.grant() }
                    .setNegativeButton(R.string.url_externel_sdcard_negative) { dialog, which ->
                        handler.abort()
                        Toast.makeText(context, R.string.url_download_cancel, Toast.LENGTH_SHORT).show()
                    }.show().setCanceledOnTouchOutside(false)
            }
        }

        override fun complete() {
            val downloadId = findDownloadId(url)
            // A running, paused or pending download of the same URL triggers a choice. The
            // positive button only closes the dialog. The negative one removes the old job and
            // enqueues a new one, but only if DownloadManager reported removing it.
            if (downloadId > 0) {
                activity?.runOnUiThread {
                    AlertDialog.Builder(this@UrlFragment.activity!!)
                        .setCancelable(false)
                        .setMessage(this@UrlFragment.context!!.getString(R.string.url_download_running_message))
                        .setPositiveButton(R.string.url_download_running_positive, null)
                        .setNegativeButton(R.string.url_download_running_negative) { dialog, which ->
                            val downloadManager =
                                context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            val removeCount = downloadManager.remove(downloadId)
                            val message = "ReDownload: remove $removeCount"
                            if (removeCount > 0) {
                                enqueueDownload()
                            }
                        }.show().setCanceledOnTouchOutside(false)
                }
            } else {
                enqueueDownload()
            }
        }

        private fun enqueueDownload() {
            // The default name is the URL's MD5 plus .apk. It is replaced below by a name from the
            // content disposition when one is usable.
            var fileName = Md5Util.md5(url) + ".apk"
            if (contentDisposition?.isNotBlank() == true) {
                // contentDisposition: attachment; filename=example.apk;
                val disposition = "; ?".toRegex().split(contentDisposition, 0)
                // For "attachment; filename=example.apk;" the split gives attachment,
                // filename=example.apk and an empty piece, and the second piece yields
                // example.apk. Any path before the last slash or backslash is dropped, blank names
                // and . or .. are rejected, and a later match overrides an earlier one.
                for (one in disposition) {
                    for (prefix in arrayOf("filename=", "fsname=")) {
                        if (one.startsWith(prefix)) {
                            val name = one.substring(prefix.length)
                                .substringAfterLast('/')
                                .substringAfterLast('\\')
                            if (name.isNotBlank() && name != "." && name != "..") {
                                fileName = name
                            }
                        }
                    }
                }
            }

            val start = System.currentTimeMillis().toString()
            // Every .apk in the name gets the current millis inserted before it, so example.apk
            // becomes example_<millis>.apk and repeat downloads get different names. A name
            // without .apk is kept unchanged.
            fileName = fileName.replace(".apk", "_$start.apk")

            val request = DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(context!!, Environment.DIRECTORY_DOWNLOADS, fileName)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(getString(R.string.url_notification_title))
                .setDescription(getString(R.string.url_notification_description))
            // Mobile and Wi-Fi networks are allowed, including metered and roaming connections.
            request.setAllowedOverMetered(true)
            request.setAllowedOverRoaming(true)
            request.setMimeType(mimeType)
            val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(request)
            // Only a positive id is announced, both by toast and to the listener.
            if (downloadId > 0) {
                Toast.makeText(context, R.string.url_download_start, Toast.LENGTH_SHORT).show()
                listener?.onDownloadStarted(this@UrlFragment, downloadId, url, contentDisposition)
            }
            val message = "complete start $downloadId"
        }

    }

    /**
     * Returns the id of the first matching row whose status is running, paused or pending. It
     * returns -1 when the cursor is null, no row is active, or reading throws.
     */
    private fun findDownloadId(url: String): Long {
        val context = context!!
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor on every exit, including the early return from inside the loop.
        downloadManager.getDownloadByUrl(context, url).use { cursor ->
            try {
                while (cursor?.moveToNext() == true) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // The status constants are distinct bit values, so ANDing with their union is
                    // non-zero exactly for the three active states. Finished and failed rows are
                    // skipped.
                    if ((status and (DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING)) == 0) {
                        continue
                    }
                    return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                }
            } catch (ignore: Exception) {
            }
            return -1
        }
    }

}
