/*
 * Serializable record for one chat file row: owner, chat, message, sender, local and remote
 * location, size, download and expiry state, content type and a list selection flag.
 * toChatContentModel turns it into a message model so that code handling messages can also handle
 * the file, and that message holds a reference back to this object.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 聊天文件 (im_file)
 */
public class ChatFileModel implements Serializable {
    private int id; // 文件行id
    private int ownerid;
    private String chatid;
    private long messageid;
    private int senderid;
    /**
     * Send time as an int; toChatContentModel copies it into the message's chattime.
     */
    private int senderTime;
    private String filePath; // 本地路径
    private String fileName;
    private String fileUrl;
    private int fileSize;
    private boolean download; // 已下载
    private int expireFlag; // 过期标志
    /**
     * Starts at 4, so any file whose type is not set converts into a message of content type 4.
     */
    private int contenttype = 4; // 4 文件, 9 云盘文件
    /**
     * Selection state for lists. Neither this flag nor expireFlag is carried into the message by
     * toChatContentModel.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(int ownerid) {
        this.ownerid = ownerid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(long messageid) {
        this.messageid = messageid;
    }

    public int getSenderid() {
        return senderid;
    }

    public void setSenderid(int senderid) {
        this.senderid = senderid;
    }

    public int getSenderTime() {
        return senderTime;
    }

    public void setSenderTime(int senderTime) {
        this.senderTime = senderTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getExpireFlag() {
        return expireFlag;
    }

    public void setExpireFlag(int expireFlag) {
        this.expireFlag = expireFlag;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 文件对应的消息, for the downloader; its id is the file row id.
     */
    public ChatContentModel toChatContentModel() {
        // A new message is built on every call.
        ChatContentModel model = new ChatContentModel();
        // The message id takes the file row id, not messageid, which goes to msgid below.
        model.setId(this.id);
        model.setSelfid(this.ownerid);
        model.setChatid(this.chatid);
        model.setMsgid(this.messageid);
        model.setUserid(this.senderid);
        model.setChattime(this.senderTime);
        // The local path, name, URL and size map onto the message's attachment fields.
        model.setAttachment(this.filePath);
        model.setAttachmentName(this.fileName);
        model.setAttachmentUrl(this.fileUrl);
        model.setAttachmentSize(this.fileSize);
        model.setDownload(this.download);
        model.setContenttype(this.contenttype);
        // Passes this object itself to the message's file model, linking the two.
        model.setFileModel(this);
        return model;
    }
}
