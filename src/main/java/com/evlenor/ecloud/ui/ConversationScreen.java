package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatModel;

import java.util.List;
import java.util.Map;

/**
 * 
 * @info 会话列表界面显示控制
 * 
 */
public interface ConversationScreen extends Screen {
	/**
	 * 加载数据
	 */
	public void setPlatsData(List<ChatModel> list);

	/**
	 * 加载数据
	 */
	public void notifyDataSetChanged();
	
	/**
	 * 标记所有已读
	 */
	public void markAllRead();
	
	/**
	 * 加载数据
	 */
	public void notifyDataSetChanged(List<ChatModel> list);


	/**
	 * 群有未读消息（下角指示）
	 * 
	 * @param count
	 */
	public void showOtherUnread(int count,int totleCount);
	
	/**
	 * 群聊成员变更通知（可能被移除群聊或者获邀加入群聊）
	 */
	public void onUpdateGroupTitle(String chatId, String subject,String content, int chattime, int contenttype);
	
	/**
	 * 被移除了群聊
	 * @param chatId
	 */
	public void onGroupQuit(String chatId);

	/**
	 * 群发送消息
	 * @param chatId 好友ID
	 * @param msgContent 消息内容
	 * @param chattime 消息 时间
	 * @param contenttype 消息内容类型
	 * @param groupTimespan 群信息的时间戳
	 */
	public void onChatArrived(String chatId, String msgContent, int chattime, int contenttype, int groupTimespan);

	/**
	 * 通知用户状态
	 * 
	 * @param statMap
	 */
	public void notifyUserStatus(Map statMap);
	
	/**
	 * 更新某个位置的信息
	 * @param position
	 * @param chatId
	 */
	public void update(int position, String chatId);

	/**
	 * Takes no arguments, so unlike notifyDataSetChanged(List) it passes no new list. Any data it
	 * shows must already be held or fetched by the implementation.
	 */
	public void refresh();
}
