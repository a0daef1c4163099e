/*
 * Carries a request keyed by an integer level for one user, together with terminal and the t and
 * mdkey values. Every field is a boxed type, so unset ones are null, and userid is a Long here.
 */
package com.evlenor.ecloud.model;

public class LevelScopeRequestModel {
	private Integer level;
	private Long userid;
	private Long t;
	private String mdkey;
	private Integer terminal;
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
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
