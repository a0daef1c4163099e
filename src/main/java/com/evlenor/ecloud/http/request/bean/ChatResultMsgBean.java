/*
 * A plain serializable holder for one chat message record, with a getter and a setter per field.
 */
package com.evlenor.ecloud.http.request.bean;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID declared, so the default value changes whenever the fields
 * change, and older serialized copies then fail to read.
 */
public class ChatResultMsgBean implements Serializable {
    /**
     * Every field is a String except sendtime and filelen, which are int.
     */
    private String id;
    private String srcuserid;
    private String destuserid;
    private String groupid;
    private String isgroup;
    private String srcmsgid;
    private String msgtype;
    private String msgsize;
    /**
     * As an int, sendtime holds whole numbers only, unlike the String fields around it.
     */
    private int sendtime;
    private String message;
    /**
     * An int, so filelen cannot hold a null or a value past Integer.MAX_VALUE.
     */
    private int filelen;
    private String fileurl;
    private String batchtotal;
    private String batchserial;
    private String terminaltype;
    private String receipt;
    /**
     * insert_time and update_time keep underscores in the field and accessor names, so any
     * name-based mapping must match them exactly.
     */
    private String insert_time;
    private String update_time;
    private String allreply;
    private String allmsgid;
    private String msgpcflag;
    private String msgmbflag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrcuserid() {
        return srcuserid;
    }

    public void setSrcuserid(String srcuserid) {
        this.srcuserid = srcuserid;
    }

    public String getDestuserid() {
        return destuserid;
    }

    public void setDestuserid(String destuserid) {
        this.destuserid = destuserid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public String getSrcmsgid() {
        return srcmsgid;
    }

    public void setSrcmsgid(String srcmsgid) {
        this.srcmsgid = srcmsgid;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsgsize() {
        return msgsize;
    }

    public void setMsgsize(String msgsize) {
        this.msgsize = msgsize;
    }

    public int getSendtime() {
        return sendtime;
    }

    public void setSendtime(int sendtime) {
        this.sendtime = sendtime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFilelen() {
        return filelen;
    }

    public void setFilelen(int filelen) {
        this.filelen = filelen;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getBatchtotal() {
        return batchtotal;
    }

    public void setBatchtotal(String batchtotal) {
        this.batchtotal = batchtotal;
    }

    public String getBatchserial() {
        return batchserial;
    }

    public void setBatchserial(String batchserial) {
        this.batchserial = batchserial;
    }

    public String getTerminaltype() {
        return terminaltype;
    }

    public void setTerminaltype(String terminaltype) {
        this.terminaltype = terminaltype;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getAllreply() {
        return allreply;
    }

    public void setAllreply(String allreply) {
        this.allreply = allreply;
    }

    public String getAllmsgid() {
        return allmsgid;
    }

    public void setAllmsgid(String allmsgid) {
        this.allmsgid = allmsgid;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getMsgpcflag() {
        return msgpcflag;
    }

    public void setMsgpcflag(String msgpcflag) {
        this.msgpcflag = msgpcflag;
    }

    public String getMsgmbflag() {
        return msgmbflag;
    }

    public void setMsgmbflag(String msgmbflag) {
        this.msgmbflag = msgmbflag;
    }
}
