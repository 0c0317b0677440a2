/*
 * Locates the ZIP end of central directory record in a little-endian buffer holding a whole
 * archive, reads its central directory size and offset, and checks for a ZIP64 locator just before
 * it. Every public method throws IllegalArgumentException for any other byte order.
 */
package cc.fenvifen.client.util.apk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class ZipEocdParser {
	private static void checkLittleEndian(ByteBuffer byteBuffer) {
		ByteOrder byteOrder = byteBuffer.order();
		if (byteOrder != ByteOrder.LITTLE_ENDIAN)
			throw new IllegalArgumentException(
					"ByteBuffer byte order must be little endian");
		else
			return;
	}

	public static int findEocdOffset(ByteBuffer byteBuffer) {
		checkLittleEndian(byteBuffer);
		int totalFileSize = byteBuffer.capacity();
		if (totalFileSize < 22) {
			System.out.println("File size smaller than EOCD min size");
			return -1;
		}
		int endOffset = totalFileSize - 22;
		int maxEOCDCommentSize = 65535;
		int maxCommentLength = Math.min(endOffset, maxEOCDCommentSize);
		// Scanning backward over up to 65535 comment bytes, a signature counts only if its
		// comment-length field equals its distance n from the end; for example, size 1000 with a
		// 10-byte comment finds the record at 968.
		for (int n = 0; n <= maxCommentLength; n++) {
			int currentOffset = (endOffset - n);
			// end of central directory signature
			if (byteBuffer.getInt(currentOffset) == 0x06054b50) {
				int commentLength=readUnsignedShort(byteBuffer, (currentOffset + 20));
				if(commentLength==n){
					return currentOffset;
				}
			}
		}
		return -1;
	}
    private static int readUnsignedShort(ByteBuffer byteBuffer, int offset) {
        return byteBuffer.getShort(offset) & 0xffff;
	}

	private static long readUnsignedInt(ByteBuffer byteBuffer, int offset) {
        return byteBuffer.getInt(offset) & 0xffffffffL;
	}
	public static long getCentralDirOffset(ByteBuffer byteBuffer) {
		checkLittleEndian(byteBuffer);
		// Fields are read relative to position, so the caller must first set position to the EOCD
		// offset.
		int offset = byteBuffer.position() + 16;
		return readUnsignedInt(byteBuffer, offset);
	}

	public static long getCentralDirSize(ByteBuffer byteBuffer) {
		checkLittleEndian(byteBuffer);
		int offset = byteBuffer.position() + 12;
		return readUnsignedInt(byteBuffer, offset);
	}

	public static final boolean hasZip64Locator(ByteBuffer zipData,
			int eocdOffset) {
		checkLittleEndian(zipData);
        // The ZIP64 locator is 20 bytes and sits directly before the EOCD record.
        int locatorOffset = eocdOffset - 20;

        if (locatorOffset < 0) {
            return false;
        }
        
        // ZIP64 end of central directory locator signature
        if (zipData.getInt(locatorOffset) == 0x07064b50) {
            return true;
        } else {
            return false;
        }
    }
}
