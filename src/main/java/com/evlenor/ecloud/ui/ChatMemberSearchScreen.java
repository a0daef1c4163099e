/*
 * Declares what a group-member search view exposes: the full member list, filtered search results
 * and a temporary member list, plus calls to refresh, remove members and set the title.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatMemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * showNoDataView and showDataView switch the search result area between empty and filled.
 */
public interface ChatMemberSearchScreen extends Screen {

	/**
	 * 群成员中搜索界面
	 * @return
	 */
	public List<ChatMemberModel> getListData();
	
	/**
	 * 搜索后群成员显示
	 * @return
	 */
	public List<ChatMemberModel> getSearchListData();

	/**
	 * 获得群成员
	 * @return
	 */
	public ArrayList<ChatMemberModel> getTempData();
	
	/**
	 * 加载就群成员数据
	 */
	public void updateGridView();
		
	/**
	 * 移除群成员
	 */
	public void removeMember();
	
	/**
	 * 隐藏搜索列表布局
	 */
	public void showNoDataView();
	
	/**
	 * 显示搜索列表布局
	 */
	public void showDataView();
	
	/**
	 * 设置title数据
	 */
	public void setTitle(String txt);
}
