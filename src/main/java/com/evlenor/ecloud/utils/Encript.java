package com.evlenor.ecloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Keys of the file-service and REST URLs: md5 of texts and files, and a fresh GUID per request.
 */
public class Encript {

	public static String md5(String text) {
		return Md5.md5(text);
	}

	/**
	 * A new GUID without dashes.
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * MD5 of a file's bytes, "" when it cannot be read.
	 */
	public static String getFileMD5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
