/*
 * Collects userid, terminal, t and mdkey for a limited-list request through setters only; the
 * class exposes no getters.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatLimitedListReqBean {
	private int userid;
	private int terminal;
	private long t;
	private String mdkey;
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
}
