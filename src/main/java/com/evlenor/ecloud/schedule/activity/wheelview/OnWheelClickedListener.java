/*
 * Callback interface that is told which item index of a wheel was clicked.
 */
package com.evlenor.ecloud.schedule.activity.wheelview;

/**
 * 类名称：OnWheelClickedListener
 * */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
