/*
 * Notifies one registered listener whenever a touch gesture starts anywhere over the list, then
 * lets ListView handle the event as usual.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 按下列表时通知监听者（如收起搜索遮罩、软键盘）
 */
public class TouchListView extends ListView {
	private TouchEventListener touchEventListener;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface TouchEventListener {
		void onListViewTouch();
	}

	public void setTouchEventListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN fires the listener, so each gesture calls it once; the down event
		// passes through onInterceptTouchEvent even when a child row later takes the gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touchEventListener != null) {
			touchEventListener.onListViewTouch();
		}
		// Returning the superclass result keeps scrolling and item clicks working as in a plain
		// ListView.
		return super.onInterceptTouchEvent(ev);
	}
}
