/*
 * Repeats the field set of ChatSendVerifyReqBean and adds an int result; as there, every field is
 * written through a setter and none has a getter.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatSendVerifyResultReqBean {
	private int userid;
	private int terminal;
	private long t;
	private String mdkey;
	private int applicantUserid;
	private int destuserid;
	private String remark;
	/**
	 * Stored as given; the class does not restrict it to particular values.
	 */
	private int result;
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
	public void setDestuserid(int destuserid) {
		this.destuserid = destuserid;
	}
	public void setApplicantUserid(int applicantUserid) {
		this.applicantUserid = applicantUserid;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
