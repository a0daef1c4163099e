/*
 * Tree node for the group and contact lists. The final type fixes what kind of node it is.
 * parentElement and the child list link nodes into a tree, while fold, checked and checkEnable
 * hold per-node view state. Nothing here keeps the two directions consistent: setting a parent
 * does not add the node to that parent's children, so both sides must be set separately.
 */
package com.evlenor.ecloud.im.activity;

import java.util.ArrayList;

/**
 * Node of the group and contact lists: a group (fixed, common) or a contact, with its children
 * when unfolded. Its type is one of DeptElement's *_TYPE constants.
 */
public class GroupElement {

	private String id;

	private String title;

	/**
	 * Final, so a node cannot change kind after construction, while id and title stay settable.
	 */
	private final int type;

	private String groupid;

	private int status;

	private int grouptag;

	private int sex;

	private String sign;

	private String stringid;

	private String elementRemark;

	private int hideType;

	private int elementLevel;

	private boolean checked;

	/**
	 * Starts true, unlike checked and fold, which start false.
	 */
	private boolean checkEnable = true;

	private boolean fold;

	private GroupElement parentElement;

	/**
	 * Starts null, not empty, and both getChildElement and getChileElement return this same list,
	 * so readers must handle null.
	 */
	private ArrayList<GroupElement> chileElement;

	public GroupElement(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Writes the same field as setTitle; there is no separate name.
	 */
	public void setName(String name) {
		this.title = name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the same value as getType.
	 */
	public int getElementType() {
		return type;
	}

	public ArrayList<GroupElement> getChildElement() {
		return chileElement;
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

	public int getGrouptag() {
		return grouptag;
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

	public String getStringid() {
		return stringid;
	}

	public void setStringid(String stringid) {
		this.stringid = stringid;
	}

	public String getElementRemark() {
		return elementRemark;
	}

	public void setElementRemark(String elementRemark) {
		this.elementRemark = elementRemark;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public int getElementLevel() {
		return elementLevel;
	}

	public void setElementLevel(int elementLevel) {
		this.elementLevel = elementLevel;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckEnable() {
		return checkEnable;
	}

	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public GroupElement getParentElement() {
		return parentElement;
	}

	public void setParentElement(GroupElement parentElement) {
		this.parentElement = parentElement;
	}

	public ArrayList<GroupElement> getChileElement() {
		return chileElement;
	}

	/**
	 * Stores the list as given, so later changes to that list show in this node.
	 */
	public void setChileElement(ArrayList<GroupElement> chileElement) {
		this.chileElement = chileElement;
	}
}
