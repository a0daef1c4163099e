/*
 * ViewPager whose pages can only be changed from code, since it neither takes nor handles touch.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 选人界面的两页（组织架构、高级搜索）：只由按钮切换，不响应左右滑动
 */
public class ContactSelectViewPager extends ViewPager {

	public ContactSelectViewPager(Context context) {
		super(context);
	}

	public ContactSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent means swipes are never taken from the children
		// or handled, so only setCurrentItem changes the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
