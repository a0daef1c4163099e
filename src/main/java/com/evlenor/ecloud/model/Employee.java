/*
 * Holds one user's profile record: identity, contact numbers, company and department names, photo
 * paths, display and edit permissions, update times and login-related flags. Values go in and out
 * through plain getters and setters. The exceptions are selfInfoDisplay and selfInfoEdit, which
 * are public fields with no accessors. toString joins the fields into one bracketed line for
 * printing.
 */
package com.evlenor.ecloud.model;

public class Employee {
	private int userid;
	private String username;
	private String username_en;
	/**
	 * Starts as an empty string rather than null, so getUsercode returns "" until a code is set.
	 */
	private String usercode = "";
	private int sex;
	private String address;
	private String position;
	private String tel;
	private String phone;
	private String emergencytel;
	private String email;
	private int enterpriseid;
	private String hometel;
	private String album;
	private String sign;
	private String pinyin;
	private int hideType;
	private String fax;
	private String postcode;
	private int updateTime;
	private int updateType;
	private int albumUpdateTime;
	/**
	 * Public with no getter or setter, so other code reads and writes it directly; the same holds
	 * for selfInfoEdit below.
	 */
	public int selfInfoDisplay;// 信息展示权限
	public int selfInfoEdit;// 信息编辑权限
	private String deptname;// 部门名称
	/**
	 * Defaults to a one-character string holding a single quote, which is neither empty nor null.
	 * A caller testing for an unset parent name must compare against that value.
	 */
	private String parentname = "'";
	private String localalbum;
	private int initialize;
	private String token;
	private int msgSynType; // 消息同步方式
	private int userType; // 用户类型
	private int isForbidden; // 是否被禁止登录
	/**
	 * Kept as a plain int; nothing in this class checks or converts its format.
	 */
	private int birth;// 生日
	private int onlineStatus;// 在线状态
	
	private int loginType;

	
	/**
	 * Builds the text by concatenation in a fixed field order, and parentname is the one field
	 * left out. The token value is printed along with the rest. String fields that are null appear
	 * as the word null.
	 */
	@Override
	public String toString(){
		 return "Employee [userid=" + userid + ", username=" + username + ", username_en=" + username_en + ", usercode="
				+ usercode + ", sex=" + sex + ", address=" + address + ", position=" + position + ", tel=" + tel + ", phone="
				+ phone + ", hometel=" + hometel + ", emergencytel=" + emergencytel + ", email=" + email + ", postcode=" + postcode
				+ ", fax=" + fax + ", enterpriseid=" + enterpriseid + ", album=" + album + ", sign=" + sign + ", pinyin=" + pinyin
				+ ", deptname=" + deptname + ", localalbum=" + localalbum + ", initialize=" + initialize + ", token=" + token
				+ ", selfInfoDisplay=" + selfInfoDisplay + ", selfInfoEdit=" + selfInfoEdit + ", hideType=" + hideType
				+ ", updateTime=" + updateTime + ", updateType=" +updateType + ", albumUpdateTime=" + albumUpdateTime
				+", msgSynType="+ msgSynType
				+", userType="+ userType
				+", isForbidden="+ isForbidden
				+", birth="+ birth
				+", onlineStatus="+ onlineStatus
		 		+", loginType="+loginType
				+"]";

	}
	
	
	
	/**
	 * Returns the single-quote default until setParentname is called; this value never shows up in
	 * toString.
	 */
	public String getParentname() {
		return parentname;
	}



	public void setParentname(String parentname) {
		this.parentname = parentname;
	}



	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Reads the username_en field; bean-property tools see it under the name usernameEn.
	 */
	public String getUsernameEn() {
		return username_en;
	}

	/**
	 * The parameter is named username, but its value goes into username_en, not into username.
	 */
	public void setUsernameEn(String username) {
		this.username_en = username;
	}

	/**
	 * Returns null only if setUsercode(null) was called, since the field starts as an empty
	 * string.
	 */
	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getEmergencytel() {
		return emergencytel;
	}

	public void setEmergencytel(String emergencytel) {
		this.emergencytel = emergencytel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public int getInitialize() {
		return initialize;
	}

	public void setInitialize(int initialize) {
		this.initialize = initialize;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
	
	
	
	/**
	 * updateTime, updateType and albumUpdateTime are plain ints starting at 0; no method here
	 * compares or advances them.
	 */
	public int getUpdateTime() {
		return updateTime;
	}



	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}



	public int getUpdateType() {
		return updateType;
	}



	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}



	public int getAlbumUpdateTime() {
		return albumUpdateTime;
	}



	public void setAlbumUpdateTime(int albumUpdateTime) {
		this.albumUpdateTime = albumUpdateTime;
	}



	public int getMsgSynType() {
		return msgSynType;
	}



	public void setMsgSynType(int msgSynType) {
		this.msgSynType = msgSynType;
	}



	public int getUserType() {
		return userType;
	}



	public void setUserType(int userType) {
		this.userType = userType;
	}



	public int getIsForbidden() {
		return isForbidden;
	}



	public void setIsForbidden(int isForbidden) {
		this.isForbidden = isForbidden;
	}



	public int getBirth() {
		return birth;
	}



	public void setBirth(int birth) {
		this.birth = birth;
	}



	public int getOnlineStatus() {
		return onlineStatus;
	}



	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}



	public int getLoginType() {
		return loginType;
	}



	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
