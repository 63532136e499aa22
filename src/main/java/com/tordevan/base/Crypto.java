package com.tordevan.base;

import com.common.util.MD5Util;

public class Crypto {
	public static String md5(String text) {
		return MD5Util.getMD5(text);
	}
}
