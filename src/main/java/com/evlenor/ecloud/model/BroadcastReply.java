/*
 * Mutable row pairing one receiver's user id and name with their reply count; the fields start at
 * zero or null until the setters fill them.
 */
package com.evlenor.ecloud.model;

/**
 * 广播的一个接收人及其回复数
 */
public class BroadcastReply {

	private int userid;
	private String username;
	private int replyTotalCount;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getReplyTotalCount() {
		return replyTotalCount;
	}

	public void setReplyTotalCount(int replyTotalCount) {
		this.replyTotalCount = replyTotalCount;
	}
}
