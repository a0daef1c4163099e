package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

/**
 * 
 * @info 阅读对象列表界面
 * 
 */
public interface ChatReaderScreen extends Screen {

	/**
	 * 手机端阅读信息 
	 * 
	 */
	public void setMessageText(ChatContentModel model);
	
	/**
	 * 已读未读成员更新
	 * @param readMembers
	 * @param unReaderMenbers
	 */
	public void notifyDataChanged(ArrayList<ChatMemberModel> readMembers,ArrayList<ChatMemberModel> unReaderMenbers);
	
	/**
	 * 设置已读未读数目
	 * @param readers
	 * @param unreaders
	 */
	public void setReadCount(int readers, int unreaders);
}
