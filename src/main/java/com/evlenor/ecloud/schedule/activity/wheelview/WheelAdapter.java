/*
 * Text-based wheel data source that gives the item count, the item text at an index and a maximum
 * length.
 */
package com.evlenor.ecloud.schedule.activity.wheelview;

/**
 * 类名称：WheelAdapter
 * */
public interface WheelAdapter {
	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
