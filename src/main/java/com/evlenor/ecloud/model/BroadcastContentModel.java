/*
 * Mutable record for one sent broadcast: its ids, sender, time, content, send status, receiver and
 * reply counts, and attachment details. Its natural ordering is by chattime, newest first, so
 * sorting a list of these with Collections.sort puts the latest broadcast at the top.
 */
package com.evlenor.ecloud.model;

/**
 * 发出的广播内容（文字、图片、语音、长文字）
 * sendFlag: 0已发送 1发送中 2失败 4上传中
 */
public class BroadcastContentModel implements Comparable<BroadcastContentModel> {

	private int _id;
	private String broadcast_id;
	private String chatid;
	private int userid;
	/**
	 * Send time as an int; it is the only field compareTo reads.
	 */
	private int chattime;
	private String content;
	private int contentType;
	private int sendFlag;
	private String recivers;
	/**
	 * Kept apart from recivers; nothing here keeps the count in step with that string.
	 */
	private int reciverCount;
	private int replyCount;
	private String attachment;
	private String attachmentName;
	private String attachmentUrl;
	private int attachmentSize;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getBroadcast_id() {
		return broadcast_id;
	}

	public void setBroadcast_id(String broadcast_id) {
		this.broadcast_id = broadcast_id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public String getRecivers() {
		return recivers;
	}

	public void setRecivers(String recivers) {
		this.recivers = recivers;
	}

	public int getReciverCount() {
		return reciverCount;
	}

	public void setReciverCount(int reciverCount) {
		this.reciverCount = reciverCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	/**
	 * 按发送时间从新到旧
	 */
	@Override
	public int compareTo(BroadcastContentModel another) {
		// Subtracting this time from the other's gives descending order: with times 100 and 200,
		// the 200 entry compares lower and sorts first. Equal times compare as 0. For two
		// non-negative times the difference always fits in an int.
		return another.chattime - chattime;
	}
}
