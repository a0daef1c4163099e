// Stands in for com.sxit.lib.DataProvider, the IM cipher (JNI library com_sxit_lib_DataProvider); the IM server stand-in uses it too.
package com.sxit.lib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a random IV in front of each block of cipher text. The key is derived from the
 * two numbers of the server's key frame (type 99): EncryptLoginData sets it, and every later call
 * of the same instance uses it. Each call writes its result to out and its length to outLen[0];
 * a failed call gives length 0.
 */
public class DataProvider {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecretKeySpec key;

	/** Keys this instance from the two numbers of the key frame. */
	public void setKey(long rsa1, long rsa2) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((rsa1 + ":" + rsa2).getBytes(StandardCharsets.US_ASCII));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void EncryptLoginData(byte[] in, int len, byte[] out, int[] outLen, long rsa1, long rsa2) {
		setKey(rsa1, rsa2);
		AesEncrypt(in, len, out, outLen);
	}

	public void DecryptLoginData(byte[] in, int len, byte[] out, int[] outLen) {
		AesDecrypt(in, len, out, outLen);
	}

	public void AesEncrypt(byte[] in, int len, byte[] out, int[] outLen) {
		outLen[0] = 0;
		if (key == null) {
			return;
		}
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(in, 0, len);
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(enc, 0, out, 16, enc.length);
			outLen[0] = 16 + enc.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void AesDecrypt(byte[] in, int len, byte[] out, int[] outLen) {
		outLen[0] = 0;
		if (key == null || len < 32) {
			return;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			byte[] dec = cipher.doFinal(in, 16, len - 16);
			System.arraycopy(dec, 0, out, 0, dec.length);
			outLen[0] = dec.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
