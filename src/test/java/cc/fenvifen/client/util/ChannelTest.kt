/*
 * Tests that getChannel, called on a context whose package resource path points at a temporary
 * file, reads the channel from that file's zip comment. A zip with a comment gives that comment
 * and a zip without one gives an empty string. A missing file or a file that is not a zip gives
 * null, and reading the channel many times must not leave file descriptors open.
 */
package cc.fenvifen.client.util

import android.app.Application
import android.content.ContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.sun.management.UnixOperatingSystemMXBean
import java.io.File
import java.lang.management.ManagementFactory
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Wraps the real application but overrides getPackageResourcePath, so getChannel reads the
     * given file instead of the installed package.
     */
    private fun channelOf(apk: File) = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
        override fun getPackageResourcePath() = apk.path
    }.getChannel()

    /**
     * Writes one 100-byte entry so the archive is a valid zip, and sets the comment only when it
     * is non-null.
     */
    private fun zip(comment: String?) = tmp.newFile().also { f ->
        ZipOutputStream(f.outputStream()).use { z ->
            z.putNextEntry(ZipEntry("classes.dex")); z.write(ByteArray(100) { it.toByte() })
            comment?.let { z.setComment(it) }
        }
    }

    @Test fun channelIsTheApkZipComment() {
        assertEquals("huawei_01", channelOf(zip("huawei_01")))
        assertEquals("", channelOf(zip(null)))
    }

    @Test fun readingTheChannelLeavesNoFileOpen() {
        val apk = zip("huawei_01")
        val os = ManagementFactory.getOperatingSystemMXBean() as UnixOperatingSystemMXBean
        val open = os.openFileDescriptorCount
        repeat(100) { channelOf(apk) }
        // The 50 margin is below the 100 reads, so leaking even one descriptor per read would fail
        // this check.
        assertTrue(os.openFileDescriptorCount < open + 50)
    }

    @Test fun noChannelWithoutApkOrRecord() {
        assertNull(channelOf(File(tmp.root, "missing.apk")))
        // Sixty-four zero bytes hold no zip end record, so the file cannot be read as an archive.
        assertNull(channelOf(tmp.newFile().apply { writeBytes(ByteArray(64)) }))
    }
}
