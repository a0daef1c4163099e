/*
 * Switches the status bar between dark and light icons by setting or clearing one system UI flag
 * on the decor view; other flags are kept.
 */
package com.evlenor.ecloud.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏文字颜色
 */
public class StatusBarUtil {

	/**
	 * light 为 true 时状态栏使用深色文字和图标（浅色背景）
	 */
	public static void setStatusBarLightMode(Window window, boolean light) {
		// The light-status-bar flag exists from API 23; earlier versions are left unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (light) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}
