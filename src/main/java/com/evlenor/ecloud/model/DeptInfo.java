/*
 * Holds one department record: id, Chinese and English names, parent id, phone, and integer edit
 * type, update time and sequence. It can also link into a tree through a parent reference and
 * lists of child departments and child users. The int fields start at 0, and the links stay null
 * until set.
 */
package com.evlenor.ecloud.model;

import java.util.ArrayList;

public class DeptInfo {
	
	private int deptid;
	private String deptname;
	private String deptname_en;
	private int parentid;
	private int edittype;
	private int updatetime;
	private int sequence;
	private String deptphone;
	/**
	 * Both lists are kept by reference. The setters store the list passed in and the getters
	 * return that same list, so edits made through either side are shared.
	 */
	private ArrayList<DeptInfo> childrenDept;
	private ArrayList<UserShortInfo> childrenUser;
	/**
	 * Set apart from parentid, and nothing here keeps the two in agreement, so code that builds
	 * the tree must set both.
	 */
	private DeptInfo parentDept;
	
	
	
	public int getDeptid() {
		return deptid;
	}
	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getDeptname_en() {
		return deptname_en;
	}
	public void setDeptname_en(String deptname_en) {
		this.deptname_en = deptname_en;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public int getEdittype() {
		return edittype;
	}
	public void setEdittype(int edittype) {
		this.edittype = edittype;
	}
	public int getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public String getDeptphone() {
		return deptphone;
	}
	public void setDeptphone(String deptphone) {
		this.deptphone = deptphone;
	}
	public ArrayList<DeptInfo> getChildrenDept() {
		return childrenDept;
	}
	public void setChildrenDept(ArrayList<DeptInfo> childrenDept) {
		this.childrenDept = childrenDept;
	}
	public DeptInfo getParentDept() {
		return parentDept;
	}
	public void setParentDept(DeptInfo parentDept) {
		this.parentDept = parentDept;
	}
	public ArrayList<UserShortInfo> getChildrenUser() {
		return childrenUser;
	}
	public void setChildrenUser(ArrayList<UserShortInfo> childrenUser) {
		this.childrenUser = childrenUser;
	}
	
	
	
}
