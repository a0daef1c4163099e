package com.evlenor.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Application-wide helpers of the IM module; init(Context) runs first, in ECloudApp.onCreate.
 */
public class Utils {

	private static Context context;

	public static void init(Context context) {
		Utils.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * An id of this installation, made once and kept in preferences; stands for the device id.
	 */
	public static String getCurrentUUID() {
		SharedPreferences prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * Copies a shared file into the app's own share folder so that it stays readable while it is
	 * sent; returns the copy.
	 */
	public static File copyFileToSumimc(File src) throws IOException {
		File dir = new File(context.getExternalFilesDir(null), "sumimc");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dst = new File(dir, src.getName());
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return dst;
	}

	/**
	 * The value of one query parameter of a URL, or "" when it is absent.
	 */
	public static String getQueryString(String url, String name) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : url;
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			if (key.equals(name)) {
				return eq >= 0 ? Uri.decode(pair.substring(eq + 1)) : "";
			}
		}
		return "";
	}

	/**
	 * A one-to-one session id is a user id: digits only, within int range. Group ids are not.
	 */
	public static boolean checkIsSingleChatId(String sessionid) {
		if (sessionid == null || sessionid.length() == 0 || sessionid.length() > 10) {
			return false;
		}
		for (int i = 0; i < sessionid.length(); i++) {
			if (!Character.isDigit(sessionid.charAt(i))) {
				return false;
			}
		}
		return Long.parseLong(sessionid) <= Integer.MAX_VALUE;
	}
}
