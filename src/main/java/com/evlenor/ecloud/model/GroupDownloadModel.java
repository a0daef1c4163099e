/*
 * Carries a download request for one user: userid, a lastsynctime value, terminal, and the mdkey
 * and t values. All fields are boxed types and stay null until their setters run.
 */
package com.evlenor.ecloud.model;

public class GroupDownloadModel {
	
	private Integer userid;
	private Long lastsynctime;
	private Long t;
	private String mdkey;
	private Integer terminal;
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public Long getLastsynctime() {
		return lastsynctime;
	}
	public void setLastsynctime(Long lastsynctime) {
		this.lastsynctime = lastsynctime;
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
	public Integer getTerminal() {
		return terminal;
	}
	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}
	
	
	

}
