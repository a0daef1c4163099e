/*
 * Node of a tree used to list departments, contacts, recent chats, labels and groups. Each node
 * carries a final id and type, a level, a parent link and a child list, plus state for checked,
 * check-enabled, folded and hidden. The one-id constructor makes a level-0 contact with no parent,
 * and the longer one sets the type, level and parent explicitly. The setters only assign fields,
 * so callers must keep parent and child links consistent with each other.
 */
package com.evlenor.ecloud.im.activity;

import java.util.ArrayList;

public class DeptElement {

	/**
	 * One of the *_TYPE codes below. It is fixed at construction, so changing a node's kind means
	 * building a new node.
	 */
	private final int elementType;

	/**
	 * Null until setChildElements is called. The list is stored as given, so later changes the
	 * caller makes to it show up here.
	 */
	private ArrayList<DeptElement> childElement;

	private String elementRemark;

	/**
	 * Type codes: department 0, contact 1, recent group 2, recent contact 3, label 4, group 5.
	 */
	public static final int DEPT_TYPE = 0;

	public static final int CONTACT_TYPE = 1;

	public static final int RECENTGROUP_TYPE = 2;

	public static final int RECENTCONTACT_TYPE = 3;

	public static final int LABEL_TYPE = 4;

	public static final int GROUP_TYPE = 5;

	/**
	 * Tree depth supplied by the caller. The one-id constructor sets it to 0.
	 */
	private int elementLevel;

	private DeptElement parentElement;

	private int sex;

	/**
	 * Final, so a node keeps the same id for its whole life; the title can still change.
	 */
	private final int id;

	private String title;

	private boolean checked;

	private boolean fold = false;

	private int hideType;

	/**
	 * Starts true, so every node can be checked until a caller disables it.
	 */
	private boolean checkEnable = true;
	
	/**
	 * Starts at 0, and only the caller gives meaning to other values.
	 */
	private int status=0;

	private String stringid;
	
	private boolean showUserDept = false; // 是否显示用户部门
	
	private int deptId; // 部门ID，显示用户所在部门
	
	private String deptName; // 部门名称，显示用户所在部门名称
	private int deptParentId;//部门父id;
	
	

	/**
	 * Builds a root-level contact node. The sex, the department fields and the child list keep
	 * their defaults, which are 0 or null.
	 */
	public DeptElement(int id, String title) {

		this.id = id;
		this.title = title;
		this.elementLevel = 0;
		this.elementType = CONTACT_TYPE;
		this.parentElement = null;
		this.showUserDept = false;
	}

	/**
	 * pElement may be null for a top-level node. The level is taken as given and not derived from
	 * the parent.
	 */
	public DeptElement(int id, String title, int elementType,
			int elementLevel, DeptElement pElement) {

		this.id = id;
		this.title = title;
		this.elementLevel = elementLevel;
		this.elementType = elementType; 
		this.parentElement = pElement;
		this.showUserDept = false;
	}
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getElementType() {
		return elementType;
	}

	public int getElementLevel() {
		return elementLevel;
	}

	public void setElementLevel(int elementLevel) {
		this.elementLevel = elementLevel;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public String getElementRemark() {
		return elementRemark;
	}

	public void setElementRemark(String elementRemark) {
		this.elementRemark = elementRemark;
	}

	public ArrayList<DeptElement> getChildElement() {
		return childElement;
	}

	/**
	 * Replaces the child list without setting each child's parent, so setParentElement must be
	 * called on each child separately.
	 */
	public void setChildElements(
			ArrayList<DeptElement> childElements) {
		this.childElement = childElements;
	}

	public DeptElement getParentElement() {
		return parentElement;
	}

	/**
	 * Does not add this node to the parent's child list.
	 */
	public void setParentElement(DeptElement pElement) {
		this.parentElement = pElement;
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

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public String getStringid() {
		return stringid;
	}

	public void setStringid(String stringid) {
		this.stringid = stringid;
	}
	public boolean getShowUserDept() {
		return showUserDept;
	}

	public void setShowUserDept(boolean showUserDept) {
		this.showUserDept = showUserDept;
	}

	public int getDeptId() {
		
		return deptId;
	}

	public void setDeptId(int deptId) {

		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	public int getDeptParentId() {
		return deptParentId;
	}

	public void setDeptParentId(int deptParentId) {
		this.deptParentId = deptParentId;
	}
}
