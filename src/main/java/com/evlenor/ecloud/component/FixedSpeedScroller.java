/*
 * Scroller for a ViewPager that always uses its own fixed duration, whatever duration the caller
 * asks for.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 切换页面时使用固定的滚动时长
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Milliseconds used by every scroll.
	 */
	private int mDuration = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration passed in is ignored, so every page change takes mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
