package com.rennorex.ecloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;

/**
 * 短提示
 */
public class T {

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * duration: Toast.LENGTH_SHORT (0) 或 Toast.LENGTH_LONG (1)
	 */
	public static void show(final Context context, final String message, final int duration) {
		// callers on a service callback thread get the toast on the main thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> show(context, message, duration));
			return;
		}
		Toast.makeText(context, message, duration).show();
	}

	public static void show(String message) {
		show(ECloudApp.i(), message);
	}
}
