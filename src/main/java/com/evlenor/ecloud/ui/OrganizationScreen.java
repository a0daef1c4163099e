/*
 * Declares callbacks that push organization query results, user status maps, and removals of
 * frequent departments or contacts into a view.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @info 查询结果显示
 * 
 */
public interface OrganizationScreen extends Screen {
	/**
	 * Delivers the department or contact elements a query produced.
	 */
	public void onQueryResult(ArrayList<DeptElement> elements);
	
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
