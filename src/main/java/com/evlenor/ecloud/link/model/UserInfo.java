/*
 * Mutable user record, filled either by the four-argument constructor or field by field through
 * setters. Fields not taken by that constructor keep Java defaults, so userCode, phone, tel and
 * delflg start as null.
 */
package com.evlenor.ecloud.link.model;

/**
 * A user as the host's contact provider or the IM's own store gives it.
 */
public class UserInfo {
	private int userId;
	private String userName;
	private String userCode;
	private String avatar;
	private int sex;
	private String phone;
	private String tel;
	private String delflg;

	/**
	 * Leaves every field at its default, zero for userId and sex and null for the strings, so the
	 * setters can fill it in.
	 */
	public UserInfo() {
	}

	/**
	 * Sets only the id, name, avatar and sex.
	 */
	public UserInfo(int userId, String userName, String avatar, int sex) {
		this.userId = userId;
		this.userName = userName;
		this.avatar = avatar;
		this.sex = sex;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDelflg() {
		return delflg;
	}

	public void setDelflg(String delflg) {
		this.delflg = delflg;
	}
}
