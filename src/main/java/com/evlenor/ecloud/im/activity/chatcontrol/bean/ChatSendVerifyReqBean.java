/*
 * Gathers the common userid, terminal, t and mdkey plus applicantUserid, destuserid and a remark
 * for a verification request; fields are set through setters and the class has no getters.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatSendVerifyReqBean {
	private int userid;
	private int terminal;
	private long t;
	private String mdkey;
	private int applicantUserid;
	private int destuserid;
	/**
	 * Accepts any String, null included; no length or content check is made here.
	 */
	private String remark;
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}
	public void setT(long t) {
		this.t = t;
	}
	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}
	public void setApplicantUserid(int applicantUserid) {
		this.applicantUserid = applicantUserid;
	}
	public void setDestuserid(int destuserid) {
		this.destuserid = destuserid;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
