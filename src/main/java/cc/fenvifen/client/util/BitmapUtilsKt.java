package cc.fenvifen.client.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtilsKt {
	/**
	 * Writes the compressed bytes to out and returns true. Any exception, including failing to
	 * open the file, gives false.
	 */
	public static final boolean saveCompressed(Bitmap $this$compress,
			long targetSize, File out, Bitmap.CompressFormat format) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("compress: ");
		stringBuilder.append($this$compress.getByteCount());
		try {
			try (FileOutputStream stream = new FileOutputStream(out)) {
				stream.write(BitmapUtilsKt.compressToBytes($this$compress,
						targetSize, format));
			}
			StringBuilder stringBuilder2 = new StringBuilder();
			stringBuilder2.append(stringBuilder);
			stringBuilder2.append(" >> ");
			stringBuilder2.append(out.getAbsolutePath());
			stringBuilder2.append(' ');
			stringBuilder2.append(out.length());
			return true;
		} catch (Exception message) {
			return false;
		}
	}

	public static final byte[] compressToBytes(Bitmap $this$compressToBytes,
			long targetSize, Bitmap.CompressFormat format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int quality = 100;
			$this$compressToBytes.compress(format, 100, baos);
			// Quality goes 100, 90, … 10, then 9, 8, … 1 and stops at 0. If the target is never
			// reached, the quality-1 encoding is returned.
			while (baos.toByteArray().length > targetSize && quality > 0) {
				// Resets the stream so that each pass is measured on its own.
				baos.reset();
				$this$compressToBytes.compress(format, quality, baos);
				int newQuality = quality - 10;
				quality = newQuality > 0 ? newQuality : quality - 1;
			}
			final byte[] byteArray = baos.toByteArray();
			return byteArray;
		} catch (Exception exception) {
			throw exception;
		} finally {
			try {
				baos.close();
			} catch (IOException ignored) {
			}
		}
	}

	// Default arguments: bit 2 selects JPEG as format
	public static byte[] compressToBytes$default(Bitmap bitmap, long targetSize,
			Bitmap.CompressFormat format, int mask, Object marker) {
		// If mask bit 2 is set, the format argument is ignored and JPEG is used.
		return compressToBytes(bitmap, targetSize,
				(mask & 2) != 0 ? Bitmap.CompressFormat.JPEG : format);
	}

	/**
	 * Scales so that the chosen side equals size, keeping the aspect ratio. For example, 200x100
	 * scaled by width to 100 gives 100x50. Once a new bitmap is made, the source is recycled and
	 * must not be used again.
	 */
	public static final Bitmap scale(Bitmap $this$scale, int size, boolean byHeight) {
		int width = $this$scale.getWidth();
		int height = $this$scale.getHeight();
		if (byHeight) {
			if (size == height) {
				return $this$scale;
			}
		} else if (size == width) {
			return $this$scale;
		}
		float ratio = (float) size / (byHeight ? height : width);
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		Bitmap output = Bitmap.createBitmap($this$scale, 0, 0, width, height, matrix, true);
		// createBitmap can return the source itself, so recycling it then would break the returned
		// bitmap.
		if (!$this$scale.equals(output) && !$this$scale.isRecycled()) {
			$this$scale.recycle();
		}
		return output;
	}

	// Default arguments: bit 2 scales by width
	public static Bitmap scale$default(Bitmap bitmap, int size, boolean byHeight,
			int mask, Object marker) {
		// If mask bit 2 is set, byHeight is false, so the bitmap is scaled by width.
		return scale(bitmap, size, (mask & 2) != 0 ? false : byHeight);
	}
}
