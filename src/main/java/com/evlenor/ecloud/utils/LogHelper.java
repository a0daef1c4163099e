/*
 * Thin wrappers over Android's Log. Each method passes the message through String.valueOf, so a
 * null message logs as "null" instead of throwing. The forms without a tag use the shared "ecloud"
 * tag.
 */
package com.evlenor.ecloud.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Logcat output of the IM module.
 */
public class LogHelper {

	private static final String TAG = "ecloud";

	public static void test(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void test(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/** Logs an object as JSON. */
	public static void ej(Object obj) {
		// Builds a fresh Gson on each call and logs at debug level, not error, under the shared
		// tag.
		Log.d(TAG, new Gson().toJson(obj));
	}
}
