/*
 * Makes the window's status bar translucent, then sizes a placeholder view to the platform
 * status-bar height and paints it with the given drawable; a null view returns before the window
 * is touched.
 */
package com.rennorex.ecloud.utils.systembar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏占位：状态栏透明，由 statusBarView 画出与标题栏一致的背景
 */
public class SystemBarUtil {

	public static void initStatusBar(View statusBarView, Activity activity, int drawableRes) {
		if (statusBarView == null) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int height = 0;
		// If the platform has no status_bar_height dimension, the lookup gives 0 and the height
		// stays 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
		// A new layout is set only when the height differs; a view with no layout params keeps its
		// size but still gets the background.
		if (params != null && params.height != height) {
			params.height = height;
			statusBarView.setLayoutParams(params);
		}
		statusBarView.setBackgroundResource(drawableRes);
	}
}
