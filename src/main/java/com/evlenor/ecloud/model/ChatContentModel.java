/*
 * Serializable record of one chat message as stored and shown: ids, chat and sender, text content,
 * attachment fields, read, send and download flags, and display state such as select. Besides
 * getters and setters it converts itself into a ChatFileModel in two ways: toChatFileModel copies
 * the attachment fields directly, while toChatCloudFileModel parses the content string as
 * cloud-file JSON through ChatCloudFile2Json and takes the file name and size from it. Both
 * converters build a new ChatFileModel on each call and leave the fileModel field untouched.
 */
package com.evlenor.ecloud.model;

import com.evlenor.ecloud.utils.ChatCloudFile2Json;

import java.io.Serializable;
import java.util.HashMap;

public class ChatContentModel implements Serializable {

	private int id;

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    /**
     * These accessors, named getFileid and setFileid, read and write the file_id field.
     */
    public long getFileid() {
        return file_id;
    }

    public void setFileid(long file_id) {
        this.file_id = file_id;
    }

    public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

    public long getSrcMsgid() {
        return srcMsgid;
    }

    public void setSrcMsgid(long srcMsgid) {
        this.srcMsgid = srcMsgid;
    }

    /**
     * The three long ids are primitives starting at 0, so a missing id cannot be told apart from a
     * stored 0.
     */
    private long msgid = 0;
    private long file_id = 0;
    private long srcMsgid = 0;
	private String chatid;
	private int userid;
	/**
	 * content and message start as empty strings, so their getters return "" rather than null
	 * until a caller sets null; the other strings start null.
	 */
	private String content = "";
	private int contenttype;
	/**
	 * An int, passed unchanged to setSenderTime by both converters.
	 */
	private int chattime;
	private String attachment;
	private String attachmentName;
	private String attachmentUrl;
	/**
	 * An int, copied as is into ChatFileModel.setFileSize by toChatFileModel.
	 */
	private int attachmentSize;
	private int readflag;
	private int sendflag;
	private String chatdate;
	private String username;
	private int userSex;
	private int selfid;
	/**
	 * Read by isDownload and written by setDownload, following the boolean accessor naming.
	 */
	private boolean isDownload;

	private int listenflag;
	private int isthumbnail;
	private String imageAttachment;
    private int receipt;

	private int fromToFlag = 0;// 消息方向
	private int msgType = 0;
	private String yhbyCount;
	private int yhbyReadTag = 0;
	private int readtime;
	private String chatContent;
	private String message = "";
	private int grouptime;
	private boolean select;
	private String qrcodeContent; //二维码内容
	public ChatFileModel getFileModel() {
		return fileModel;
	}

	public void setFileModel(ChatFileModel fileModel) {
		this.fileModel = fileModel;
	}

	/**
	 * Kept apart from the converters' results: toChatFileModel and toChatCloudFileModel never read
	 * or assign this field.
	 */
	private ChatFileModel fileModel;

	/**
	 * The getter returns and the setter stores this same map reference, so changes made through
	 * either side show in both.
	 */
	private HashMap<String, String> images;

	@Override
	public String toString() {
		// Lists every field except qrcodeContent; file_id and fileModel come near the end, and
		// fileModel prints through its own toString.
		return "ChatContentModel [id=" + id + ", msgid=" + msgid
				+ ", srcMsgid=" + srcMsgid + ", chatid=" + chatid + ", userid=" + userid
				+ ", content=" + content + ", contenttype=" + contenttype + ", chattime=" + chattime
				+ ", chatdate=" + chatdate + ", readtime=" + readtime + ", attachment=" + attachment
				+ ", attachmentName=" + attachmentName + ", attachmentUrl=" + attachmentUrl + ", attachmentSize=" + attachmentSize
				+ ", readflag=" + readflag + ", sendflag=" + sendflag + ", username=" + username
				+ ", userSex=" + userSex + ", selfid=" + selfid + ", receipt=" + receipt 
				+ ", listenflag=" + listenflag + ", isDownload=" + isDownload + ", isthumbnail=" + isthumbnail + ", imageAttachment=" + imageAttachment
				+ ", fromToFlag=" + fromToFlag + ", msgType=" + msgType + ", yhbyCount=" + yhbyCount + ", yhbyReadTag=" + yhbyReadTag
				+ ", chatContent=" + chatContent + ", grouptime=" + grouptime
				+ ",message=" + message + ",select="+select
				+ ", file_id=" + file_id + ", fileModel=" + fileModel + ", images=" + images + "]";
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public String getChatdate() {
		return chatdate;
	}

	public void setChatdate(String chatdate) {
		this.chatdate = chatdate;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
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

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getListenflag() {
		return listenflag;
	}

	public void setListenflag(int listenflag) {
		this.listenflag = listenflag;
	}

	public int getIsthumbnail() {
		return isthumbnail;
	}

	public void setIsthumbnail(int isthumbnail) {
		this.isthumbnail = isthumbnail;
	}

	public String getImageAttachment() {
		return imageAttachment;
	}

	public void setImageAttachment(String imageAttachment) {
		this.imageAttachment = imageAttachment;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public HashMap<String, String> getImages() {
		return images;
	}

	public void setImages(HashMap<String, String> images) {
		this.images = images;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getYhbyCount() {
		return yhbyCount;
	}

	public void setYhbyCount(String yhbyCount) {
		this.yhbyCount = yhbyCount;
	}

	public int getYhbyReadTag() {
		return yhbyReadTag;
	}

	public void setYhbyReadTag(int yhbyReadTag) {
		this.yhbyReadTag = yhbyReadTag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

	public String getQrcodeContent() {
		return qrcodeContent;
	}

	public void setQrcodeContent(String qrcodeContent) {
		this.qrcodeContent = qrcodeContent;
	}

	/**
	 * Copies the plain attachment fields into a new ChatFileModel: selfid becomes the owner,
	 * userid the sender, chattime the send time, and attachment, attachmentName, attachmentUrl and
	 * attachmentSize the file path, name, url and size. contenttype is not copied here.
	 */
	public ChatFileModel toChatFileModel(){
		ChatFileModel chatFileModel=new ChatFileModel();
			chatFileModel.setOwnerid(this.selfid);
			chatFileModel.setChatid(this.chatid);
			chatFileModel.setMessageid(this.msgid);
			chatFileModel.setSenderid(this.userid);
			chatFileModel.setSenderTime(this.chattime);
			chatFileModel.setFilePath(this.attachment);
			chatFileModel.setFileName(this.attachmentName);
			chatFileModel.setFileUrl(this.attachmentUrl);
			chatFileModel.setFileSize(this.attachmentSize);
			chatFileModel.setDownload(this.isDownload);

		return chatFileModel;
	}

	/**
	 * 云盘文件的模型转换
	 */
	public ChatFileModel toChatCloudFileModel(){
		ChatFileModel chatFileModel=new ChatFileModel();
		ChatCloudFileModel chatCloudFileModel=new ChatCloudFileModel();

		// content must hold the cloud-file JSON: the parsed model supplies the file name and size
		// below, and if the parse gave null those reads would throw NullPointerException.
		chatCloudFileModel=ChatCloudFile2Json.getCloudFileModel(this.content);

		chatFileModel.setOwnerid(this.selfid);
		chatFileModel.setChatid(this.chatid);
		chatFileModel.setMessageid(this.msgid);
		chatFileModel.setSenderid(this.userid);
		chatFileModel.setSenderTime(this.chattime);
		// The local path still comes from attachment, not from the JSON's fullpath.
		chatFileModel.setFilePath(this.attachment);
		chatFileModel.setFileName(chatCloudFileModel.getFilename());
		// The file url is the whole content string, that is the JSON text itself, not its filelink
		// value.
		chatFileModel.setFileUrl(this.content);
		// filesize is a long narrowed to int; for example 3000000000 wraps to -1294967296, while
		// values up to 2147483647 pass unchanged.
		chatFileModel.setFileSize((int) chatCloudFileModel.getFilesize());
		chatFileModel.setDownload(this.isDownload);

		// Only this converter copies contenttype; a ChatFileModel from toChatFileModel keeps
		// whatever default that class gives it.
		chatFileModel.setContenttype(this.contenttype);

		return chatFileModel;
	}

}
