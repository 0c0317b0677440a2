package cc.fenvifen.client.util

import android.app.DownloadManager
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File

// Kotlin names of the Java statics in MiscUtilsKt, BitmapUtilsKt and DownloadKt, as the callers use them.
// A QR code in UTF-8 with error correction H and margin 2, black on white.
fun createQrCode(content: String?, width: Int, height: Int): Bitmap? =
    MiscUtilsKt.createQrCode(content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE)
fun Resources.dp2px(dp: Float) = MiscUtilsKt.dp2px(this, dp)
@JvmName("dp2pxOf") fun dp2px(resources: Resources, dp: Float) = MiscUtilsKt.dp2px(resources, dp)
fun isSdcardMounted() = MiscUtilsKt.isExternalStorageMounted()
fun Context.getChannel(): String? = MiscUtilsKt.getChannel(this)
fun Context.isAdbEnabled() = MiscUtilsKt.isAdbEnabled(this)
fun Bitmap.saveCompressed(targetSize: Long, out: File, format: Bitmap.CompressFormat) =
    BitmapUtilsKt.saveCompressed(this, targetSize, out, format)
fun Bitmap.compressToBytes(targetSize: Long): ByteArray =
    BitmapUtilsKt.compressToBytes(this, targetSize, Bitmap.CompressFormat.JPEG)
fun Bitmap.scale(size: Int): Bitmap = BitmapUtilsKt.scale(this, size, false)
fun DownloadManager.getDownloadByUrl(context: Context, vararg urls: String): Cursor? =
    DownloadKt.getDownloadByUrl(this, context, urls)
