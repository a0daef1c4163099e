package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

/**
 * 
 * Class: ChatAddMemberScreen
 * Description: 发起或邀请（只负责显示从通讯录选择要邀请到群内的联系人列表）
 * 
 */
public interface ChatAddMemberScreen extends Screen {
	/**
	 * 添加被选择的联系人
	 * @param contact 被选择的联系人
	 */
	public void addSelect(DeptElement contact);
	
	/**
	 * 移除被选择的联系人
	 * @param contact 被移除的联系人
	 */
	public void removeSelect(DeptElement contact);
	
	/**
	 * 查询成功或则失败
	 */
	public void onQueryResult(ArrayList<DeptElement> elements);
	
	/**
	 * 开始对话
	 */
	public void startChat(int type, String chatId, String subject);
	
	/**
	 * 开始日程
	 */
	public void startSchedule();
	
	/**
	 * 获取選擇人員名
	 * @return
	 */
	public String getSelectUserName();

	/**
	 * 获取日程ID
	 * @return
	 */
	public String getScheduleId();
}
