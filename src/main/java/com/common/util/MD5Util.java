/*
 * Hashes text with MD5, rethrowing any failure as a RuntimeException.
 */
package com.common.util;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff drops the sign and %02x pads, so byte 10 gives 0a.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
