/*
 * Turns the MD5 digest of a byte buffer into a 32-character lowercase hex string, or returns null
 * if digesting throws.
 */
package com.alsaza.goodpark.utils;

import java.security.MessageDigest;

/**
 * MD5摘要,十六进制小写
 */
public class MD5 {
	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			byte[] digest = md.digest();
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (byte b : digest) {
				// The unsigned shift followed by the mask picks the high nibble. For example, byte
				// 0xA5 gives 'a' and then '5'.
				str[k++] = HEX[b >>> 4 & 0xf];
				str[k++] = HEX[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
