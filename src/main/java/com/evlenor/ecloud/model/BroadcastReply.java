package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 消息群发的回复 (im_broadcast_reply)
 */
public class BroadcastReply implements Serializable {

    private int userid;
    private String username;
    private int replyTotalCount; // 回复总数
    private int newCount; // 新回复数
    private int reciveTime;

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

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getReciveTime() {
        return reciveTime;
    }

    public void setReciveTime(int reciveTime) {
        this.reciveTime = reciveTime;
    }
}
