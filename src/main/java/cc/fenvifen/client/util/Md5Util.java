/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters, or
 * returns null if hashing throws.
 */
package cc.fenvifen.client.util;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(@NonNull String src) {
		String ret = null;
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// 创建 MD5 摘要对象
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// 传入要计算摘要的字符串
			digest.update(src.getBytes());
			// 得到 byte 类型结果
			byte[] byteArray = digest.digest();
			char[] md5Chars = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = byteArray[i];
				// The mask after the shift keeps only the high nibble even for negative bytes, so
				// 0xff becomes 'f','f'.
				md5Chars[k++] = hexDigits[byte0 >>> 4 & 0xf];
				md5Chars[k++] = hexDigits[byte0 & 0xf];
			}
			ret = new String(md5Chars);
		} catch (Exception e) {
			// ignore
		}
		return ret;
	}
}
