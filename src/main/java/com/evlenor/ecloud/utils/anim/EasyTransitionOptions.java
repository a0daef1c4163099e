/*
 * Records, for one activity, the screen rectangle of each given view at the moment the options are
 * made; EasyTransition then passes these rectangles to the started screen.
 */
package com.evlenor.ecloud.utils.anim;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * 打开新界面时参与过渡动画的视图及其在屏幕上的位置
 */
public class EasyTransitionOptions {
	private final Activity activity;
	private final ArrayList<Rect> viewBounds = new ArrayList<Rect>();

	private EasyTransitionOptions(Activity activity) {
		this.activity = activity;
	}

	public static EasyTransitionOptions makeTransitionOptions(Activity activity, View... views) {
		EasyTransitionOptions options = new EasyTransitionOptions(activity);
		for (View view : views) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Each bound is measured once here, as left/top from the screen location and
			// right/bottom from width and height; a view not yet laid out gives zero width and
			// height.
			options.viewBounds.add(new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
		}
		return options;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList<Rect> getViewBounds() {
		return viewBounds;
	}
}
