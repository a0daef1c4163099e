package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

/**
 * 
 * @info 选择参与人员界面控制
 * 
 */
public interface ChatContactSelectScreen extends Screen {
	/**
	 * 查询成功或则失败
	 */
	public void onQueryResult(ArrayList<DeptElement> elements);
	
	/**
	 * 查询成功或则失败
	 */
	public void onSearchResult(ArrayList<DeptElement> elements);
	
	/**
	 * 提交结果
	 */
	public void submitResult(String jsonData);
	
	/**
	 * 开始聊天
	 *@param type 聊天类型
	 *@param chatId 群id 
	 *@param subject 会话标题
	 */
	public void startChat(int type,String chatId,String subject);
	
	/**
	 * 更新选择列表和已选列表 是否被选中的数据状态
	 * @param contact
	 */
	public void setContactSelected(DeptElement contact,boolean isSelected);
	
	/**
	 * 更新选择点击result 时 list被选择的项目状态
	 * @param resultList
	 */
	public void setContactSelected(ArrayList<DeptElement> resultList,boolean isSelected);
	
	/**
	 * 更新搜索结果的联系人选择状态
	 * @param contact
	 */
	public void setSearchContactSelected(DeptElement contact,boolean isSelected);
	/**
	 * 设置全选按钮状态
	 * @param isChecked
	 */
	public void setCheckAllButton(boolean isChecked, boolean isNotify);
}
