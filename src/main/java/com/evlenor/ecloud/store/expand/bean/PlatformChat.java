/*
 * Holds one platform_chat row as filled by TDPlatformChat.queryChat, together with the account
 * name taken from platform_user.
 */
package com.evlenor.ecloud.store.expand.bean;

/**
 * 公众号会话 (platform_chat)
 */
public class PlatformChat {

    /**
     * Together with receiverID, this is the row's key.
     */
    private int platformID;
    private int receiverID;
    /**
     * Null when platform_user has no row for the account.
     */
    private String subject; // 公众号名称
    private String content; // 最新消息标题
    /**
     * Stored as an int. Chats with the same sort are listed by it, newest first.
     */
    private int time;
    private int unread; // 未读数
    /**
     * Set to one more than the receiver's highest sort when the chat is pinned.
     */
    private int sort; // 置顶顺序, 0 不置顶
    private String picture;
    private String code; // 公众号编码
    /**
     * 0 when no id was ever given, because saveChat leaves the column out for 0.
     */
    private int platformUserid;

    public int getPlatformID() {
        return platformID;
    }

    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }

    public int getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(int receiverID) {
        this.receiverID = receiverID;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPlatformUserid() {
        return platformUserid;
    }

    public void setPlatformUserid(int platformUserid) {
        this.platformUserid = platformUserid;
    }
}
