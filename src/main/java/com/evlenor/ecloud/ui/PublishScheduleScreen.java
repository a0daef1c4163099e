/*
 * Declares a schedule create or edit view that exposes the participant list, refreshes its grid,
 * and receives a schedule model, its id and publish completion.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ScheduleModel;

import java.util.ArrayList;

/**
 * 
 * Class: PublishScheduleScreen
 * Description: 创建编辑日程
 * 
 */
public interface PublishScheduleScreen extends Screen {
	/**
	 * 更新参与人网格
	 */
	public void updateGridView();
	
	/**
	 * 获得参与人数据
	 */
	public ArrayList<ChatMemberModel> getListData();
	
	public void onPublishComplete();
	
	public void setScheduleParamValue(ScheduleModel model);
	
	public void setScheduleId(String id);
	
}
