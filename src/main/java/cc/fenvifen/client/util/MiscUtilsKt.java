/*
 * Holds small device and rendering helpers: drawing a QR code into an ARGB bitmap, converting dp
 * to pixels, checking external storage and the ADB setting, and reading a channel string from the
 * installed APK through ApkFileLoader and ChannelReader.
 */
package cc.fenvifen.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import cc.fenvifen.client.util.apk.ApkFileLoader;
import cc.fenvifen.client.util.apk.ChannelReader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public final class MiscUtilsKt {
	public static final Bitmap createQrCode(String content,
			int width, int height, String characterSet, String errorCorrection, String margin,
			@ColorInt int foregroundColor, @ColorInt int backgroundColor) {
		// Empty content or a negative size yields null; only WriterException is caught, so other
		// encoder exceptions reach the caller.
		if (TextUtils.isEmpty(content)) {
			return null;
		} else if (width < 0 || height < 0) {
			return null;
		} else {
			try {
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				// Each hint is added only when its string is non-empty, leaving the encoder
				// defaults otherwise.
				if (!TextUtils.isEmpty(characterSet)) {
					hints.put(EncodeHintType.CHARACTER_SET, characterSet);
				}
				if (!TextUtils.isEmpty(errorCorrection)) {
					hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
				}
				if (!TextUtils.isEmpty(margin)) {
					hints.put(EncodeHintType.MARGIN, margin);
				}
				// 图像数据转换，使用了矩阵转换
				BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
				// Pixels are row-major at index y * width + x, so (3, 2) in a 10-wide image is
				// index 23.
				int[] pixels = new int[width * height];
				// 下面这里按照二维码的算法，逐个生成二维码的图片，
				// 两个for循环是图片横列扫描的结果
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (bitMatrix.get(x, y))
							pixels[y * width + x] = foregroundColor;
						else
							pixels[y * width + x] = backgroundColor;
					}
				}
				// 生成二维码图片的格式，使用ARGB_8888
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				return bitmap;
			} catch (WriterException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static final int dp2px(Resources resources, float dp) {
		// Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5,
		// giving 28.
		return (int) (dp * resources.getDisplayMetrics().density
				+ 0.5F);
	}

	public static final boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static final String getChannel(Context context) {
		String channel = null;
		try {
			// The whole APK is read into memory; any exception from loading or reading leaves the
			// result null.
			ByteBuffer buffer = ApkFileLoader.loadApkBuffer(context.getPackageResourcePath());
			channel = ChannelReader.readChannel(buffer);
		} catch (Exception e) {
		}
		return channel;
	}

	public static final boolean isAdbEnabled(Context context) {
		// A missing setting counts as 0, so it reports false.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
	}
}
