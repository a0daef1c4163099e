/*
 * Keeps one process-wide instance built from the first Context passed in. It stores the
 * application context so no activity is held, and reads screen size in pixels from its display
 * metrics.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸等界面参数
 */
public class UiHelper {

	private static UiHelper instance;
	private Context context;

	private UiHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UiHelper getInstance(Context context) {
		// Later calls ignore their Context argument; the first caller's context is kept.
		if (instance == null) {
			instance = new UiHelper(context);
		}
		return instance;
	}

	/**
	 * size[0] 宽, size[1] 高（像素）
	 */
	public void getScreenSize(int[] size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
	}
}
