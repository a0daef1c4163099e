/*
 * Mutable bean for one chat message, holding 21 private fields, each with a plain getter and
 * setter and no validation or conversion: sender and receiver ids, group id and flag, net id,
 * message id and type, text, send time, file name, size and url, offline and receipt values,
 * msgtotal and msgseq with their offline pair, group time, call reply and scrMessageId.
 */
package com.evlenor.ecloud.model;

public class ChatMessage {
	private int senderId;
	private int receiverId;
	/**
	 * groupId starts as an empty string, so getGroupId returns "" rather than null unless
	 * setGroupId stores null; every other field starts at 0 or null.
	 */
	private String groupId= "";
	private int netId;
	/**
	 * messageId and scrMessageId are longs while senderId, receiverId and netId are ints, so
	 * values cannot move between the two kinds of field without a cast.
	 */
	private long messageId;
	private int groupFlag;
	private int messageType;
	private String message;
	private int sendtime;
	/**
	 * filesize is an int here, while ChatCloudFileModel.filesize is a long.
	 */
	private int filesize;
	private String filename;
	private String url;
	private int offline;
	private int receipt;
	private int msgtotal;
	private int msgseq;
	private int offlinemsgtotal;
	private int offlinemsgseq;
	private int grouptime;
	private int callreply;
	/**
	 * Its accessors keep the same spelling, getScrMessageId and setScrMessageId.
	 */
	private long scrMessageId;

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getNetId() {
		return netId;
	}

	public void setNetId(int netId) {
		this.netId = netId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSendtime() {
		return sendtime;
	}

	public void setSendtime(int sendtime) {
		this.sendtime = sendtime;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getMsgtotal() {
		return msgtotal;
	}

	public void setMsgtotal(int msgtotal) {
		this.msgtotal = msgtotal;
	}

	public int getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(int msgseq) {
		this.msgseq = msgseq;
	}

	public int getOfflinemsgtotal() {
		return offlinemsgtotal;
	}

	public void setOfflinemsgtotal(int offlinemsgtotal) {
		this.offlinemsgtotal = offlinemsgtotal;
	}

	public int getOfflinemsgseq() {
		return offlinemsgseq;
	}

	public void setOfflinemsgseq(int offlinemsgseq) {
		this.offlinemsgseq = offlinemsgseq;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public int getCallreply() {
		return callreply;
	}

	public void setCallreply(int callreply) {
		this.callreply = callreply;
	}

	public long getScrMessageId() {
		return scrMessageId;
	}

	public void setScrMessageId(long scrMessageId) {
		this.scrMessageId = scrMessageId;
	}


}
