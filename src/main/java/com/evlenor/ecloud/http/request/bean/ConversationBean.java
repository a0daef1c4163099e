/*
 * A plain holder for one conversation's settings: session id, int flags, activity time, update
 * type and name, each with a getter and a setter.
 */
package com.evlenor.ecloud.http.request.bean;

public class ConversationBean {
    private String sessionid;
    /**
     * isgroup, istop, isdisturb and updatetype are ints, so each defaults to 0 when not set.
     */
    private int isgroup;
    private int istop;
    private int isdisturb;
    /**
     * activetime is kept as a String, with no parsing here.
     */
    private String activetime;
    private int updatetype;
    private String conversationname;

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

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public int getIsdisturb() {
        return isdisturb;
    }

    public void setIsdisturb(int isdisturb) {
        this.isdisturb = isdisturb;
    }

    public String getActivetime() {
        return activetime;
    }

    public void setActivetime(String activetime) {
        this.activetime = activetime;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }

    public String getConversationname() {
        return conversationname;
    }

    public void setConversationname(String conversationname) {
        this.conversationname = conversationname;
    }
}
