/*
 * Null-or-empty check; whitespace-only strings count as non-empty.
 */
package com.common.util;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
