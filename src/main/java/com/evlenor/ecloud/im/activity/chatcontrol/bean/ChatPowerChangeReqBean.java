/*
 * Gathers the common userid, terminal, t and mdkey plus hasPower, applicantUserid and destuserid
 * for a power-change request, all written through setters with no getters.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatPowerChangeReqBean {
	private int userid;
	private int terminal;
	private long t;
	private String mdkey;
	/**
	 * An int, not a boolean; the class puts no limit on which values it accepts.
	 */
	private int hasPower;
	private int applicantUserid;
	private int destuserid;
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
	public void setHasPower(int hasPower) {
		this.hasPower = hasPower;
	}
	public void setApplicantUserid(int applicantUserid) {
		this.applicantUserid = applicantUserid;
	}
	public void setDestuserid(int destuserid) {
		this.destuserid = destuserid;
	}
	
}
