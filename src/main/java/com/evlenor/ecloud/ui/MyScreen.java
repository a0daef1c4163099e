package com.evlenor.ecloud.ui;

import android.graphics.Bitmap;

/**
 * 
 * @info 我的界面显示控制
 * 
 */
public interface MyScreen extends Screen {
	/**
	 * 设置头像
	 * @param bitmap
	 */
	void setAlbum(Bitmap bitmap);

	/**
	 * 设置默认头像
	 * @param albumRes
	 */
	void setAlbumRes(int albumRes);

	/**
	 * 保存用户所在部门
	 * @param strDeptName
	 */
	void setDeptName(String strDeptName);

	/**
	 * 保存用户名
	 * @param textHeadline
	 */
	void setUserName(String textHeadline);
	
	/**
	 * 设置职位
	 */
	void setPoisition(String sign);
	
	/**
	 * 设置签名
	 */
	void setUserSign(String sign);

	/**
	 * 更新自己信息ui
	 */
	void notifyChangeData();
}
