package com.evlenor.ecloud.ui;

/**
 * 
 * <p>
 * Title: 系统消息详细
 * 
 */

public interface BroadcastChatScreen extends Screen {

	/**
	 * 广播发送成功刷新数据
	 */
	public void notifyChangeData();

}
