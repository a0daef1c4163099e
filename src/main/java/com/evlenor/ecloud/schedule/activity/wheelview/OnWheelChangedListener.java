/*
 * Callback interface that receives a wheel with its old and new values when its value changes.
 */
package com.evlenor.ecloud.schedule.activity.wheelview;

/**
 * 类名称：OnWheelChangedListener
 * */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
