/*
 * A plain holder pairing a user and session with an activity time, a message id and a count. Each
 * field has a getter and a setter.
 */
package com.evlenor.ecloud.http.request.bean;

public class SynsConversationMsgBean {
    /**
     * userid, isgroup, msgid and num are ints and default to 0; sessionid and activetime are
     * Strings and default to null.
     */
    private int userid;
    private String sessionid;
    private int isgroup;
    private String activetime;
    private int msgid;
    private int num;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public int getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public String getActivetime() {
        return activetime;
    }

    public void setActivetime(String activetime) {
        this.activetime = activetime;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
