/*
 * Slides the last child's translationX between 0 and minus the first child's width as the finger
 * drags, then snaps it to one end on release. Interception claims a gesture once horizontal travel
 * passes the touch slop, and onTouchEvent does the dragging. open, close and isOpen all work on
 * that same translation.
 */
package com.evlenor.ecloud.im.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示操作按钮的行布局：第一个子视图是下层的按钮区，最后一个子视图是上层内容，
 * 向左拖动上层内容露出按钮区，松手时按拖动距离决定打开或收回
 */
public class SwipeLayout extends FrameLayout {
	private float downX;
	private float startTranslation;
	private boolean dragging;
	private final int touchSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		// The top layer is the last child, or null when the layout is empty.
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private int getActionWidth() {
		// With fewer than two children this is 0, which turns swiping off in onTouchEvent.
		return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
	}

	public boolean isOpen() {
		View surface = getSurfaceView();
		// Any nonzero offset counts as open, including a row stopped partway through a drag.
		return surface != null && surface.getTranslationX() != 0;
	}

	public void open() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setTranslationX(-getActionWidth());
		}
	}

	public void close() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setTranslationX(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			View surface = getSurfaceView();
			// Recording the current offset lets a drag on a row that is already open continue from
			// -width instead of jumping back to 0.
			startTranslation = surface == null ? 0 : surface.getTranslationX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Only horizontal distance is checked. Once it passes the slop, the parent, such
				// as a list, is told to stop intercepting for the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null || getActionWidth() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startTranslation = surface.getTranslationX();
			// Claiming the down event is what makes the later move and up events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The new offset is clamped to [-width, 0]. For example, with width 200 and start 0, a
			// move of -250 gives -200 and a move of +30 gives 0.
			float t = startTranslation + ev.getX() - downX;
			surface.setTranslationX(Math.max(-getActionWidth(), Math.min(0, t)));
			dragging = true;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Snaps at half the width. With width 200, an offset of -120 opens the row and -80
				// closes it.
				if (-surface.getTranslationX() > getActionWidth() / 2f) {
					open();
				} else {
					close();
				}
				dragging = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
