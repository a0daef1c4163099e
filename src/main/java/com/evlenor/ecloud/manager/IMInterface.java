/*
 * Declares the operations an IM platform client must offer: unread counts, user id lookup, login
 * and logout, opening chats, member and forwarding screens, profile and message settings, online
 * status, and clearing or measuring its buffers. Most operations return an int whose values are
 * defined by each implementation.
 */
package com.evlenor.ecloud.manager;

import android.content.Context;
import android.content.Intent;

/**
 * 类描述： RTX私有协议接口
 */
public interface IMInterface {

	// 获取聊天气泡未读数（聊天气泡的所有消息类型的未读数）
	public int getUnReadCount(Context context, int userid);

	// 获取融合通讯平台用户id
	public String getUserId(String ejoyUserId);

	// 登录连接IM平台
	public int imLogin(String userName, String password, boolean bAutoLogin);

	// 注销IM平台登录
	public int imLogout(String userName, boolean logoutUser);

	public int launchChat(String[] ids);

	/**
	 * Overload of launchChat that also takes a window string, a join type and whether verification
	 * is needed.
	 */
	public int launchChat(String[] ids, String wnd, int joinType,
			boolean needToVerify);

	public int launchChatWithChatId(String[] ids, String wnd);

	public Intent addMember(Context context, String id);

	public void forward(String[] ids);

	public int setProfile(int[] settingsType, int[] settingsValue);

	public int getOnlineStatus(String[] ids);

	public void launchFileHelper();

	public int getAppLinkStatus();

	public void openIMSetting(Context context);

	public void finishAllRTXActivity();

	public int getMsgSys();

	public void setMsgSys(String msgsys);

	public void CleanIMBuffer(boolean bImage, boolean bFile);

	/**
	 * Takes a buffer type and returns a float; the unit is set by the implementation.
	 */
	public float GetIMBufferSize(int bufferType);

	public void setLanguage(int language);
}
