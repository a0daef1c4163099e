package com.evlenor.ecloud.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Single sign-on token of the platform links (an LtpaToken): header 00 01 02 03, creation and
 * expiry in seconds as 8 hex digits each, the user name, then the SHA-1 of all that followed by
 * the shared secret; the whole in Base64.
 */
public class TokenUtils {

	public static String getLtpaToken(String userName, String secret, long expireHours, long nowMillis)
			throws Exception {
		long created = nowMillis / 1000;
		long expires = created + expireHours * 3600;
		ByteArrayOutputStream token = new ByteArrayOutputStream();
		token.write(new byte[]{0, 1, 2, 3});
		token.write(String.format("%08X", created).getBytes(StandardCharsets.US_ASCII));
		token.write(String.format("%08X", expires).getBytes(StandardCharsets.US_ASCII));
		token.write(userName.getBytes(StandardCharsets.UTF_8));
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(token.toByteArray());
		sha1.update(secretBytes(secret));
		token.write(sha1.digest());
		return Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The secret is given in Base64; a text that is not Base64 is used as it is.
	 */
	private static byte[] secretBytes(String secret) {
		try {
			return Base64.decode(secret, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return secret.getBytes(StandardCharsets.UTF_8);
		}
	}
}
