/*
 * Carries an upload request for one user: userid, terminal, the t and mdkey values, and in info a
 * GroupListModel that holds the list itself. All fields are object types and stay null until set.
 */
package com.evlenor.ecloud.model;

public class GroupUploadModel {
	
	private Integer userid;
	private Integer terminal;
	private Long t;
	private String mdkey;
	private GroupListModel info;
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public Integer getTerminal() {
		return terminal;
	}
	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}
	public Long getT() {
		return t;
	}
	public void setT(Long t) {
		this.t = t;
	}
	public String getMdkey() {
		return mdkey;
	}
	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}
	public GroupListModel getInfo() {
		return info;
	}
	public void setInfo(GroupListModel info) {
		this.info = info;
	}
	
	
	

}
