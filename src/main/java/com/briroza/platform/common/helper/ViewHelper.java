/*
 * Converts dp to whole pixels by screen density, rounding to the nearest value: 10 dp at density
 * 2.625 gives (int)(26.25 + 0.5) = 26.
 */
package com.briroza.platform.common.helper;

import android.content.Context;

public class ViewHelper {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
