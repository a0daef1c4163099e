/*
 * LinearLayout that can animate its content offset to a target scroll position with a Scroller.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可平滑滚动内容的 LinearLayout（高级搜索展开、收起条件区域）
 */
public class LinearLayoutScroller extends LinearLayout {

	private Scroller mScroller;

	public LinearLayoutScroller(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public LinearLayoutScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 平滑滚动到指定位置
	 */
	public void smoothScrollTo(int x, int y) {
		// Scroller takes a start point and a distance, so the target is turned into a delta from
		// the current scroll.
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		// invalidate starts the draw cycle that calls computeScroll, which moves the content frame
		// by frame.
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller is still running it gives the next position, and postInvalidate asks
		// for another frame; once it finishes the frames stop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
