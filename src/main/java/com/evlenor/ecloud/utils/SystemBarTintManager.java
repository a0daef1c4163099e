/*
 * Colors an activity's status bar. setStatusBarTintEnabled(true) must come first, since
 * setStatusBarTintColor does nothing until then; enabling also asks the window to draw system bar
 * backgrounds.
 */
package com.evlenor.ecloud.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：给状态栏着色
 */
public class SystemBarTintManager {

	private Activity activity;
	private boolean tintEnabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintEnabled = enabled;
		// Passing false only blocks later color changes; the window flag and any color already set
		// stay.
		if (enabled) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setStatusBarTintColor(int color) {
		if (tintEnabled) {
			activity.getWindow().setStatusBarColor(color);
		}
	}

	/**
	 * dark 为 true 时状态栏文字为深色
	 */
	public void setStatusBarDarkMode(boolean dark, Activity activity) {
		StatusBarUtil.setStatusBarLightMode(activity.getWindow(), dark);
	}
}
