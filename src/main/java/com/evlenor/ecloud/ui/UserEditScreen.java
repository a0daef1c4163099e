package com.evlenor.ecloud.ui;

import android.graphics.Bitmap;

/**
 * 
 * @info 用户信息编辑相关界面
 * 
 */
public interface UserEditScreen extends Screen {

	/**
	 * 设置 姓名
	 * @param userName
	 */
	public void setUserName(String userName);

	/**
	 * 设置 签名
	 * @param string
	 */
	public void setSign(String string);

	/**
	 * 设置 邮箱
	 * @param email
	 */
	public void setEmail(String email);

	/**
	 * 设置 座机
	 * @param homeTel
	 */
	public void setHomeTel(String homeTel);

	/**
	 * 设置 分机
	 * @param tel
	 */
	public void setTel(String tel);

	/**
	 * 设置 编号
	 * @param userCode
	 */
	public void setUserCode(String userCode);

	/**
	 * 设置 手机
	 * @param phone
	 */
	public void setPhone(String phone);

	/**
	 * 设置 性别
	 * @param sex
	 */
	public void setSex(int sex);

	/**
	 * 设置 头像
	 * @param mainpic
	 */
	public void setAlbum(Bitmap mainpic);

	/**
	 *  设置 紧急联系电话
	 * @param emeTel
	 */
	public void setEmeTel(String emeTel);

	/**
	 * 设置用户职位
	 * @param position
	 */
	public void setPosition(String position);

	/**
	 * Sets the department text as a plain String, like the other setters.
	 */
	public void setDept(String dept);

	/**
	 * Sets the avatar from a resource id instead of a Bitmap, like setAlbumRes in MyScreen and
	 * EmployeeScreen.
	 */
	public void  setAlbumRes(int res);
	
}
