package com.evlenor.ecloud.utils;

import android.util.Log;

/**
 * Tagged logcat output; S prints to standard out as well.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void S(String tag, String msg) {
		System.out.println(tag + ": " + msg);
		Log.i(tag, String.valueOf(msg));
	}
}
