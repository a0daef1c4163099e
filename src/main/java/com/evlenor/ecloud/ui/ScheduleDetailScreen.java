/*
 * Declares a schedule detail view where one call binds a schedule model and another loads its
 * member list.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ScheduleModel;

import java.util.ArrayList;

/**
 * 
 * Class: ScheduleDetailScreen
 * Description: 日程详细
 * 
 */
public interface ScheduleDetailScreen extends Screen {

	public void bindData(ScheduleModel Schedule);
	
	public void loadMember(ArrayList<ChatMemberModel> memberList);
}
