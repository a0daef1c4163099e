package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatContentModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @info 当前场景信息
 * 
 */
public interface ChatScreen extends Screen {
	/**
	 * 发送消息是否成功
	 */
	public void messageSent(int msgid, int result);

	/**
	 * 通知结果
	 * 
	 * @param type
	 * @param content
	 */
	public void notifyResult(int type, String content);

	/**
	 * 通知用户状态
	 * 
	 * @param statMap
	 */
	public void notifyUserStatus(Map statMap);
	
	/**
	 * 抄送知会更改空间背景
	 * @param drawableId
	 */
	public void  YhbyChangedBg(int drawableId);
	
	/**
	 * 知会栏的抄送知会显示
	 *@param isCall true 抄送 false 知会
	 */
	public void setTopCallValid(boolean isCall);
	
	/**
	 * 设置空间视图
	 */
	public void setYhbyView(int type);
	
	/**
	 * 获取是否是抄送总监还是知会
	 */
	public boolean getIsOtherNotice();

	/**
	 * 获取第1个聊天记录的时间
	 * 
	 * @return
	 */
	public int getFirstChatTime();
	
	/**
	 * 回执 聊天界面的 icon
	 * @param msgType
	 */
	public void onReadNotice(long id, final String msgType);
	
	/**
	 * 设置回执成功
	 * @param id
	 */
	public void onReadNoticeForSingle(long id);

	/**
	 * 聊天内容显示更新view
	 */
	public void refreshListView(int type, ArrayList<ChatContentModel> listData);

	/**
	 * 回复消息更新完成
	 */
	public void updateListView();

	/**
	 * 打开页面后 设置 缓存的item 可发信息
	 */
	public void setSendButtonEnable();

	/**
	 * 加载下一页数据 单个转发
	 */
	public void sendForwardMessage();

	/**
	 * 加载下一页数据 多条转发
	 */
	public void sendMsgsForward();

	/**
	 * 设置左上角返回名称
	 */
	public void setBackButtonTitle(String title);

	/**
	 * 显示消息 择定模式标题
	 */
	public void setFunctionButtonStatus(boolean enabled);
	
	/**
	 * 設置主題
	 */
	public void setSubject(String subject);
	
	/**
	 * 设置云保存成功
	 */
	public void notifyCloudSaveSuccess(String fileId,long msgId);
}
