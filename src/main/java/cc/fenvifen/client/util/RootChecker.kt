package cc.fenvifen.client.util

import android.os.Build
import java.io.File

object RootChecker {
    /**
     * True for a build signed with test keys or when an su binary or Superuser app is present.
     */
    val isDeviceRooted: Boolean
        get() = Build.TAGS?.contains("test-keys") == true ||
                arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }
}
