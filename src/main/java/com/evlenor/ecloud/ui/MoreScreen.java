package com.evlenor.ecloud.ui;

/**
 * 
 * @info 更多界面显示控制
 * 
 */
public interface MoreScreen extends Screen {
	/** 同步修改标记：右键-推送、后台推送、不接收消息推送、重新开启推送 */
	public void setMessageSyncMode(int tag);
}
