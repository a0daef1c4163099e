package com.evlenor.ecloud.utils;

/**
 * MD5 fingerprint of a text (lower-case hex), as used to tell repeated requests apart.
 */
public class MD5Util {

	public static String encrypt(String text) {
		return Md5.md5(text);
	}
}
