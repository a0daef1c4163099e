/*
 * Holds one conversation entry as plain fields with getters and setters and no logic of its own.
 * The flags are ints rather than booleans, so the 0/1 and 1–5 codes noted on each field pass
 * through unchanged, and nothing checks their range. msg is kept as the raw org.json object, and
 * the caller pulls out whatever fields it needs.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

import org.json.JSONObject;

/**
 * 类说明 Conversation消息体
 */

public class ConversationBean {
    private String conversationname;//Conversation name
    private String sessionid; //sessionid
    private int isgroup; //0:个人，1：群消息
    private int istop; //0:不置顶，1：置顶
    private int isdisturb; //0:关闭消息提示，1：打开消息提示
    private String activetime; //活跃时间
    private int updatetype;// 增量更新判断标志:1强制更新、2置顶、3增加、4更新、5删除
    private JSONObject msg;// 最新消息,后台扔过来的是什么结构，那边就什么结构,用户空间从中提取

    /**
     * Returns the stored JSONObject itself, so a caller that modifies it also changes this bean's
     * message.
     */
    public JSONObject getMsg() {
        return msg;
    }

    public void setMsg(JSONObject msg) {
        this.msg = msg;
    }

    public String getConversationname() {
        return conversationname;
    }

    public void setConversationname(String conversationname) {
        this.conversationname = conversationname;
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

    /**
     * Any int is accepted; a value outside 1–5 is stored as is.
     */
    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }
}
