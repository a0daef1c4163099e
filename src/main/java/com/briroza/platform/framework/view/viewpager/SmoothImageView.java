/*
 * An ImageView with the standard constructors plus a static lookup of the system status bar
 * height.
 */
package com.briroza.platform.framework.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 看大图时用的图片视图
 */
public class SmoothImageView extends ImageView {

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform dimen "status_bar_height" by name; getIdentifier returns 0 when it
		// is not found, and 0 is then returned.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
