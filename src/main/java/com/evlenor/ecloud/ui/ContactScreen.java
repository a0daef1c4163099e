package com.evlenor.ecloud.ui;

import java.util.Map;

/**
 * 
 * @info 联系人界面显示
 * 
 */
public interface ContactScreen extends Screen {
	
	/**
	 * 加载数据
	 */
	public void notifyDataSetChanged();
	
	/**
	 * 通知用户状态
	 * 
	 * @param statMap
	 */
	public void notifyUserStatus(Map statMap);
}
