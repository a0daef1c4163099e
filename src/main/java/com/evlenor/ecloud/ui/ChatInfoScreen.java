package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatMemberModel;

import java.util.List;

/**
 * 
 * Class: ChatInfoScreen
 * Description: 点对点聊天设置页
 * 
 */
public interface ChatInfoScreen extends Screen {
	
	/**
	 * 设置会议纪要布局是否显示
	 */
	public void setHideStatusView(int isShow, boolean isEmpty);

	/**
	 * 设置 是否置顶
	 * @param isTop true 置顶 false 不置顶
	 */
	public void setTop(boolean isTop);
	
	/**
	 * 显示 主题
	 * @param title
	 */
	public void setTitle(String title);
	
	/**
	 * 群聊成员填充后刷新gridview
	 */
	public void updateGridView();
		
	/**
	 * 移除群成员
	 */
	public void removeMember();
	
	/**
	 * 退出群聊
	 */
	public void quitGroup();
	
	/**
	 * 设置人数
	 * @param size 群总共数量
	 */
	public void setMemberSize(int size);
	
	/**
	 * 获取数据
	 * @return
	 */
	public List<ChatMemberModel> getListData();
	
	/**
	 * 隐藏加载更多布局
	 */
	public void hideMoreView();
	
	/**
	 * 显示更多加载布局
	 */
	public void showMoreView();
	
	/**
	 * 
	 * 对讲功能不能添加成员
	 */
	public void setAddContact(boolean isAdd, boolean toggled);
	
	/**
	 * 取消刷新提示
	 */
	public void dismissProgress();
}
