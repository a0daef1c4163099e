package com.evlenor.ecloud.ui;

/**
 * 更改群主题及群副主题
 * 
 */
public interface UpdateChatScreen extends Screen {

	/**
	 * 更新完成
	 * @param subject
	 */
	public void onUpdateFinish(String subject);
	
	/**
	 * 提示错误信息
	 * @param msg
	 */
	public void onError(String msg);

}
