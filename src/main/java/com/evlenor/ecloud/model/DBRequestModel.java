/*
 * Carries the parameters of a paged request for one user: an array of integer types, page number
 * and size, user code and id, terminal, and the mdkey and t values. Every field is a boxed type,
 * so each stays null until its setter runs.
 */
package com.evlenor.ecloud.model;

public class DBRequestModel {
	private Integer[] types;
	private Integer pageNo;
	private Integer pageSize;
	private String usercode;
	private Long userid;
	private String mdkey;
	private Integer terminal;
	private Long t;
	
	
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	/**
	 * The types array is reached through getType and setType, so bean-property tools see it under
	 * the name type. The array reference is stored and returned as is, not copied.
	 */
	public Integer[] getType() {
		return types;
	}
	public void setType(Integer[] types) {
		this.types = types;
	}
	public Integer getPageNo() {
		return pageNo;
	}
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public Integer getTerminal() {
		return terminal;
	}
	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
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
	
	
	
}
