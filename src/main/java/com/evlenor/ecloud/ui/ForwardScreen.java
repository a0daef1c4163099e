package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @info 转发界面
 * 
 */
public interface ForwardScreen extends Screen {
	/**
	 * 查询成功或则失败
	 */
	public void onQueryResult(ArrayList<DeptElement> elements);

	/**
	 * 发送后
	 * 
	 * @param resultId
	 */
	public void sendMsgFinsh(int resultId);
	
	/**
	 * 通知用户状态
	 * 
	 * @param statMap
	 */
	public void notifyUserStatus(Map statMap);
	
	/* 移除常用部门 */
	public void removeFreqDept(DeptElement removeElement);

	/*移除常用联系人*/
	public void removeFreqContact(DeptElement removeElement);
}
