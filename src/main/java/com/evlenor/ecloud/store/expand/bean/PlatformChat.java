package com.evlenor.ecloud.store.expand.bean;

/**
 * 公众号会话 (platform_chat)
 */
public class PlatformChat {

    private int platformID;
    private int receiverID;
    private String title; // 最新消息标题
    private int time;
    private int unread; // 未读数
    private int sort; // 置顶顺序, 0 不置顶
    private String picture;
    private String platformCode;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public int getPlatformUserid() {
        return platformUserid;
    }

    public void setPlatformUserid(int platformUserid) {
        this.platformUserid = platformUserid;
    }
}
