/*
 * Writes a bitmap to a file or byte array after lowering compression quality until the encoded
 * size fits a byte limit, and rescales a bitmap to a given width or height. saveCompressed hands
 * encoding to compressToBytes, while scale works alone and may recycle its input.
 */
package cc.fenvifen.client.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtilsKt {
	public static final boolean saveCompressed(Bitmap bitmap,
			long targetSize, File out, Bitmap.CompressFormat format) {
		try {
			try (FileOutputStream stream = new FileOutputStream(out)) {
				stream.write(BitmapUtilsKt.compressToBytes(bitmap,
						targetSize, format));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static final byte[] compressToBytes(Bitmap bitmap,
			long targetSize, Bitmap.CompressFormat format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int quality = 100;
			bitmap.compress(format, 100, baos);
			// Quality steps through 100, 90 … 10, then 9 … 1; the loop stops once a result fits or
			// quality reaches 0, so the returned bytes can still exceed targetSize.
			while (baos.toByteArray().length > targetSize && quality > 0) {
				baos.reset();
				bitmap.compress(format, quality, baos);
				int newQuality = quality - 10;
				quality = newQuality > 0 ? newQuality : quality - 1;
			}
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static final Bitmap scale(Bitmap bitmap, int size, boolean byHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (byHeight) {
			if (size == height) {
				return bitmap;
			}
		} else if (size == width) {
			return bitmap;
		}
		// Example: width 400, size 200, byHeight false gives ratio 0.5, so both sides halve.
		float ratio = (float) size / (byHeight ? height : width);
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The source is recycled when a new bitmap was made, so callers must use only the returned
		// one.
		if (!bitmap.equals(output) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return output;
	}
}
