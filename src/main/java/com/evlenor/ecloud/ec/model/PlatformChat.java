/*
 * Plain mutable holder with no logic: each field has one getter and one setter, and nothing checks
 * or links the values, so attachSize is not kept in step with chatAttachs and msgType accepts any
 * string.
 */
package com.evlenor.ecloud.ec.model;

import java.util.ArrayList;

/**
 * 公众号聊天记录的一条：文本（text）或图文（news，附件在 chatAttachs）
 */
public class PlatformChat {
    private int id;
    private int userid;
    private int pid;
    /**
     * Any string is stored; no check limits it to the two kinds the class comment names.
     */
    private String msgType;
    private int chattime;
    private int fromToflag;
    private String content;
    private int attachSize;
    private int newflag;
    private int status;
    /**
     * Null until setChatAttachs is called; the getter returns the stored list itself, so changes
     * made through it change this record.
     */
    private ArrayList<ChatAttachment> chatAttachs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getChattime() {
        return chattime;
    }

    public void setChattime(int chattime) {
        this.chattime = chattime;
    }

    public int getFromToflag() {
        return fromToflag;
    }

    public void setFromToflag(int fromToflag) {
        this.fromToflag = fromToflag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(int attachSize) {
        this.attachSize = attachSize;
    }

    public int getNewflag() {
        return newflag;
    }

    public void setNewflag(int newflag) {
        this.newflag = newflag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<ChatAttachment> getChatAttachs() {
        return chatAttachs;
    }

    public void setChatAttachs(ArrayList<ChatAttachment> chatAttachs) {
        this.chatAttachs = chatAttachs;
    }
}
