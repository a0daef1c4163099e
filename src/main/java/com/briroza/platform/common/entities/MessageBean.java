/*
 * Serializable bean for one chat record. It holds string ids, integer codes, subject and content
 * text, a timestamp kept as a string, read counters and an attached UserInfo. It has no logic, so
 * every getter returns exactly what its setter stored, or the field default.
 */
package com.briroza.platform.common.entities;

import com.briroza.platform.common.module.user.entities.UserInfo;

import java.io.Serializable;

/**
 * 聊天记录中的一条消息
 */
public class MessageBean implements Serializable {
    private String msgId;
    private String friendId;
    private String cuserId;
    private String roomId;
    /**
     * The int fields default to 0 and the boolean to false when never set, so a stored 0 cannot be
     * told apart from a missing value.
     */
    private int ctype;
    private int rsflag;
    private String mtype;
    private String subject;
    private String content;
    /**
     * The timestamp is stored exactly as given; no parsing or format check happens here.
     */
    private String timestamp;
    private int markReadStatus;
    /**
     * unReadCount is set from outside, and nothing here keeps it in step with markReadStatus.
     */
    private int unReadCount;
    private boolean fromWechatUser;
    /**
     * Serializing a bean whose userInfo is non-null also serializes that UserInfo, which must then
     * be Serializable itself.
     */
    private UserInfo userInfo;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getRsflag() {
        return rsflag;
    }

    public void setRsflag(int rsflag) {
        this.rsflag = rsflag;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getMarkReadStatus() {
        return markReadStatus;
    }

    public void setMarkReadStatus(int markReadStatus) {
        this.markReadStatus = markReadStatus;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isFromWechatUser() {
        return fromWechatUser;
    }

    public void setFromWechatUser(boolean fromWechatUser) {
        this.fromWechatUser = fromWechatUser;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

