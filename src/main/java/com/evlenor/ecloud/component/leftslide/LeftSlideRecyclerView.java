/*
 * Recycler view that stops intercepting clearly horizontal moves so that swipes reach its child
 * rows, while other moves go to normal scrolling.
 */
package com.evlenor.ecloud.component.leftslide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LeftSlideRecyclerView extends RecyclerView {

	private float mX, mY;

	public LeftSlideRecyclerView(Context context) {
		super(context);
	}

	public LeftSlideRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftSlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		int action = e.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mX = e.getX();
				mY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = (y - mY);
				float deltaX = (x - mX);
				// 水平方向滑动
				if (Math.abs(deltaX) > Math.abs(deltaY) * 2
					&& Math.abs(deltaX) > 20) {
					// Horizontal movement must exceed twice the vertical movement and 20 px. For
					// example, deltaX 50 and deltaY 20 pass (50 > 40 and 50 > 20), but deltaX 30
					// and deltaY 20 fall through to super.
					return false;
				}
				break;
		}

		return super.onInterceptTouchEvent(e);
	}
}
