package com.evlenor.ecloud.ui;

import android.graphics.Bitmap;

import com.evlenor.ecloud.model.CircleItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * getFirstTime and getLastTime return int times for the first and last loaded items. What they
 * return when nothing is loaded is up to the implementation.
 */
public interface MineCircleScreen  extends Screen {
	/** 上拉下拉数据刷新 */
	public void update2loadData(int top,List<CircleItemModel> list);
	/**
	 * 加载数据
	 */
	public void refreshListView(int loadMode, ArrayList<CircleItemModel> content);

	/**
	 * 获取第1个进圈数据的时间
	 * 
	 * @return
	 */
	public int getFirstTime();
	
	/**
	 * 获取最后1个进圈数据的时间
	 * 
	 * @return
	 */
	public int getLastTime();
	
	/**
	 * 设置头像
	 * @param bitmap
	 */
	public void setAlbum(Bitmap bitmap);
	
	/**
	 * 设置姓名
	 * @param userName
	 */
	public void setUserName(String userName);
	
	/**
	 * 设置id
	 * @param userCode
	 */
	public void setUserCode(String userCode);
	
}
