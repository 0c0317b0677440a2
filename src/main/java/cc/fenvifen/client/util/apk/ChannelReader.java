package cc.fenvifen.client.util.apk;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ChannelReader {
	/**
	 * Returns the channel that the APK's ZIP comment holds, or null without an end of central
	 * directory record.
	 */
	public static String readChannel(ByteBuffer buffer) {
		int offset = ZipEocdParser.findEocdOffset(buffer);
		if (offset < 0) {
			return null;
		}
		// The comment length is at +20 and the comment follows the 22-byte record.
		int length = buffer.getShort(offset + 20) & 0xffff;
		return new String(buffer.array(), offset + 22, length, StandardCharsets.UTF_8);
	}
}
