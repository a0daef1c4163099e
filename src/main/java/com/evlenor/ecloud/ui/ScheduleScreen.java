/*
 * Declares a schedule list view that holds a read tag, exposes and loads schedule models, starts a
 * chat for one schedule and refreshes.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleScreen extends Screen {

	public int getReadTag();
	
	public void setReadTag(int readTag);
	
	public void  startChat(ScheduleModel model);
	
	public ArrayList<ScheduleModel> getScheduleModels();
	
	public void loadSchedule(ArrayList<ScheduleModel> ScheduleModels);
	
	public void notifyChanged();
}
