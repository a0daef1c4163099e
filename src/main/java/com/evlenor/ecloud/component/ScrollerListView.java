/*
 * Lets the list take over a touch gesture from its children once the finger has moved sideways
 * farther than the system touch slop. A small rest/scrolling state is kept across the events of
 * one gesture: down resets it, a wide enough sideways move sets it, and up or cancel ends it.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 解决viewpager与listview滑动冲突的问题
 */
public class ScrollerListView extends ListView {

	private float mLastMotionX;
	private int mTouchSlop;
	private int mTouchState;
	private float xDistance, yDistance, xLast, yLast;
	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_SCROLLING = 1;

	public ScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public ScrollerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		ViewConfiguration config = ViewConfiguration.get(getContext());
		// The slop is in pixels scaled for screen density, so the threshold is about the same
		// physical distance on different screens.
		mTouchSlop = config.getScaledTouchSlop();
	}

	/**
	 * 请注意策略，节点开关的作用和条件.
	 * 只有在ACTION_MOVE事件中，中断了事件向子控件的传递，父控件才能执行onTouchEvent。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Only horizontal travel from the down point counts. With a slop of 16 px, a 20 px
			// sideways move sets scrolling, while vertical travel alone never does.
			final int xDiff = (int) Math.abs(mLastMotionX - x);

			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		}

		return mTouchState != TOUCH_STATE_REST;
	}

}
