package com.evlenor.ecloud.ui;

import com.evlenor.ecloud.model.ChatContentModel;

import java.util.ArrayList;

/**
 * 
 * @info 当前场景信息
 * 
 */
public interface ChatContentScreen extends Screen {
	/**
	 * 加载完成
	 */
	public void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> contentList);
}
