/*
 * Declares a platform chat view that receives new chats and a title.
 */
package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.ec.model.PlatformChat;

/**
 * 
 * 平台聊天界面显示
 * 
 */
public interface PlatformChatScreen extends Screen {
	public void notifyDataChanged(PlatformChat newChat);
	
	public void setTitle(String title);
}
