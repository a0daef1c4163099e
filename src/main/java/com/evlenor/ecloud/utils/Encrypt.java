package com.evlenor.ecloud.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the xservice request data.
 */
public class Encrypt {

	/**
	 * The UTF-8 bytes of the text in Base64, on one line; null and "" give "".
	 */
	public static String base64(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
