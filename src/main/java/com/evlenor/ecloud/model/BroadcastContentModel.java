package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 消息群发内容 (im_broadcast_content)
 */
public class BroadcastContentModel implements Serializable, Comparable<BroadcastContentModel> {

    private int _id; // 行id
    private String chatid;
    private String broadcast_id; // 群发消息id
    private int userid; // 发送者
    private String content;
    private int contentType;
    private int chattime; // 发送时间(秒)
    private int sendFlag; // 0 已发送 1 发送中 2 失败
    private String attachment; // 本地路径
    private String attachmentName;
    private String attachmentUrl;
    private int attachmentSize;
    private int reciverCount; // 接收人数
    private String recivers; // 接收者(JSON)
    private int replyCount; // 已回复人数
    private int newReplyCount; // 新回复数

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

    public String getBroadcast_id() {
        return broadcast_id;
    }

    public void setBroadcast_id(String broadcast_id) {
        this.broadcast_id = broadcast_id;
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

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getChattime() {
        return chattime;
    }

    public void setChattime(int chattime) {
        this.chattime = chattime;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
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

    public int getReciverCount() {
        return reciverCount;
    }

    public void setReciverCount(int reciverCount) {
        this.reciverCount = reciverCount;
    }

    public String getRecivers() {
        return recivers;
    }

    public void setRecivers(String recivers) {
        this.recivers = recivers;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getNewReplyCount() {
        return newReplyCount;
    }

    public void setNewReplyCount(int newReplyCount) {
        this.newReplyCount = newReplyCount;
    }

    /**
     * Newest first, so Collections.reverseOrder gives the list oldest first.
     */
    @Override
    public int compareTo(BroadcastContentModel another) {
        return another.chattime - chattime;
    }
}
