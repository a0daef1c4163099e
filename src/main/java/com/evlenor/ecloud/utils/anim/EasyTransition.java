/*
 * Puts the views' screen bounds from EasyTransitionOptions into the intent under
 * EXTRA_VIEW_BOUNDS, then starts the activity for a result from the options' activity.
 */
package com.evlenor.ecloud.utils.anim;

import android.content.Intent;

/**
 * 带过渡动画打开界面：把参与动画的视图位置交给新界面，并关掉系统默认的切换动画
 */
public class EasyTransition {
	public static final String EXTRA_VIEW_BOUNDS = "easy_transition_view_bounds";

	public static void startActivityForResult(Intent intent, int requestCode, EasyTransitionOptions options) {
		intent.putParcelableArrayListExtra(EXTRA_VIEW_BOUNDS, options.getViewBounds());
		options.getActivity().startActivityForResult(intent, requestCode);
		// Passing 0, 0 right after the start replaces the default enter and exit animations with
		// none.
		options.getActivity().overridePendingTransition(0, 0);
	}
}
