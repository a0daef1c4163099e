package com.evlenor.ecloud.im.activity;

import java.util.ArrayList;

/**
 * 联系人页的一项：类型 1 分组标题，2 固定群/部门群，3 常用联系人，5 常用群组。
 * id 为字符串：联系人时是用户id，群组时是本地记录的 _id。
 */
public class GroupElement {

	private final String id;

	private final String title;

	private final int type;

	private String groupid;

	private int status;

	private int grouptag;

	private int sex;

	private String sign;

	private boolean fold = false;

	private ArrayList<GroupElement> chileElement;

	public GroupElement(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGrouptag(int grouptag) {
		this.grouptag = grouptag;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public ArrayList<GroupElement> getChileElement() {
		return chileElement;
	}

	public void setChileElement(ArrayList<GroupElement> chileElement) {
		this.chileElement = chileElement;
	}
}
