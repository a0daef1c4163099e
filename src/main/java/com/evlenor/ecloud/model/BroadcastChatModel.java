/*
 * Mutable bean for a broadcast chat entry, with a private field and a plain getter and setter for
 * each of its nine values, and no validation or conversion.
 */
package com.evlenor.ecloud.model;

public final class BroadcastChatModel {
	/**
	 * _id is separate from chatid: one is an int and the other a String, and each is set only
	 * through its own setter.
	 */
	private int _id;
	private String chatid;
	private String subject;
	private String content;
	/**
	 * An int, unlike Broadcast.cdate which is a long; int fields read 0 and String fields null
	 * until set.
	 */
	private int sendTime;
	private String sendUsers;
	private int userid;
	private int contentType;
	private int replyCount;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendUsers() {
		return sendUsers;
	}

	public void setSendUsers(String sendUsers) {
		this.sendUsers = sendUsers;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
