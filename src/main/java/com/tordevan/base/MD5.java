/*
 * Computes MD5 digests of text encoded in a named charset and renders the bytes as lowercase hex.
 */
package com.tordevan.base;

import java.security.MessageDigest;

/**
 * MD5 digests for ApiSignChecker's request signature.
 */
public class MD5 {

	public static byte[] hash(String text, String charsetName) throws Exception {
		return MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
	}

	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask makes byte -1 print as "ff" instead of a sign-extended value.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
