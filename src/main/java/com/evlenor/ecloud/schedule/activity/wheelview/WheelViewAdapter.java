/*
 * View-based wheel data source that supplies the item count, a view for each index and an empty
 * item view. It also takes DataSetObserver registration and removal, and each view request
 * receives a cached view and the parent group.
 */
package com.evlenor.ecloud.schedule.activity.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类名称：WheelViewAdapter
 * */
public interface WheelViewAdapter { 

	
	public int getItemsCount();
		
	public void registerDataSetObserver(DataSetObserver observer);
		
	public void unregisterDataSetObserver(DataSetObserver observer);
		
	public View getItem(int index, View cachedView, ViewGroup parent);
		
	public View getEmptyItem(View cachedView, ViewGroup parent);
}
