/*
 * Converts dp to pixels with the system density, rounding: 10 dp at density 1.5 gives 15.
 */
package com.evlenor.ecloud.utils;

import android.content.res.Resources;

/**
 * dp 与像素的换算（按当前屏幕密度）
 */
public class DimensUtil {

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
