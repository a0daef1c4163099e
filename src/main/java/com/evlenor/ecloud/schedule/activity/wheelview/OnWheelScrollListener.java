/*
 * Callback interface with one method for when a wheel starts scrolling and one for when it
 * finishes.
 */
package com.evlenor.ecloud.schedule.activity.wheelview;

/**
 * 类名称：OnWheelScrollListener
 * */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
