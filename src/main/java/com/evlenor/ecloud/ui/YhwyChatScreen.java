package com.evlenor.ecloud.ui;

/**
 * 
 * @info 通知通告 界面
 * 
 */
public interface YhwyChatScreen extends Screen {
	/**
	 * 发送消息是否成功
	 */
	public void onMessageSent(int what, int id);
	
	/**
	 * 获取第1个聊天记录的时间
	 * 
	 * @return
	 */
	public int getFirstChatTime();
	
	/**
	 * 通知 更新
	 */
	public void notifyChangeData();
}
