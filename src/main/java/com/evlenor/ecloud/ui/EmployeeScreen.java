package com.evlenor.ecloud.ui;

import android.graphics.Bitmap;

/**
 * 
 * <p>
 * Title: 专家信息
 * 
 */
public interface EmployeeScreen extends Screen {

	/**
	 * 设置 是否变更收藏状态
	 * 
	 * @param isChange
	 */
	public void changeFavorite(boolean isChange);

	/**
	 * 设置 是否为专家信息
	 * 
	 * @param expert
	 */
	public void setFavorite(boolean expert);

	/**
	 * 设置头像
	 * 
	 * @param bitmap
	 */
	public void setAlbum(Bitmap bitmap);

	/**
	 * 设置头像默认头像
	 * 
	 * @param resourceId
	 */
	public void setAlbumRes(int resourceId);

	/**
	 * 设置用户姓名
	 * 
	 * @param userName
	 */
	public void setUserName(String userName);

	/**
	 * 设置用户职位
	 * 
	 * @param postion
	 */
	public void setPosition(String postion);

	/**
	 * 设置用户部门
	 * 
	 * @param dept
	 */
	public void setDept(String dept);
	
	// 联系电话
	public void setTel(String tel);

	/**
	 * 设置用户性别
	 * 
	 * @param sex
	 */
	public void setSex(int sex);
	
	/**
	 * The method is spelled setJodDuties, so implementing classes must use that exact spelling to
	 * override it.
	 */
	public void setJodDuties(String jobDuties);

	/**
	 * 设置用户签名
	 * 
	 * @param sign
	 */
	public void setSign(String sign);

	/**
	 * 设置用户电话
	 * 
	 * @param phne
	 */
	public void setPhone(String phne);

	/**
	 * 设置用户邮箱
	 * 
	 * @param email
	 */
	public void setEmail(String email);

	/**
	 * 设置用户传真
	 * 
	 * @param fax
	 */
	public void setFax(String fax);

	/**
	 * 设置用户编号
	 * 
	 * @param userCode
	 */
	public void setUserCode(String userCode);
	
	/**
	 * 隐藏按钮
	 */
	public void hiddenButton();
	
	/**
	 * Starts with a capital letter, unlike the other setters, so implementations must match that
	 * case.
	 */
	public void SetAddress(String address);
	
	/**
	 * Takes an int rather than a boolean, so more than two states can be passed.
	 */
	public void hiddenUserInfo(int i);
	
	public void checkForRobot();
}
