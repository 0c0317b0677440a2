package cc.fenvifen.client.ui.delegate

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for one runtime permission on behalf of a fragment, which forwards its permission and
 * activity results here. The callback first explains the request and grants or aborts it. A
 * permission denied for good sends the user to the app's settings, and the grant is checked again
 * on return.
 */
class PermissionDelegate(private val requestCode: Int, private val fragment: Fragment) {

    interface Callback {
        fun onRequestPermission(delegate: PermissionDelegate, permission: String, handler: GrantHandler)

        fun complete()
    }

    interface GrantHandler {
        fun grant()

        fun abort()
    }

    private var pending: Pair<Callback, String>? = null

    fun requestPermission(callback: Callback, permission: String) {
        if (isGranted(permission)) {
            callback.complete()
            return
        }
        pending = callback to permission
        callback.onRequestPermission(this, permission, object : GrantHandler {
            override fun grant() = fragment.requestPermissions(arrayOf(permission), requestCode)

            override fun abort() {
                pending = null
            }
        })
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val (callback, permission) = pending?.takeIf { requestCode == this.requestCode } ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending = null
            callback.complete()
        } else if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            fragment.startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", fragment.requireContext().packageName, null)), requestCode)
        } else {
            pending = null
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val (callback, permission) = pending?.takeIf { requestCode == this.requestCode } ?: return
        pending = null
        if (isGranted(permission)) {
            callback.complete()
        }
    }

    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
}
