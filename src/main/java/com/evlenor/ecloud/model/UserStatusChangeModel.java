/*
 * Describes one user status change message: a system message id, a numeric message id, source and
 * destination user ids, send time, terminal and login status bytes, a public key and a uuid. It is
 * Serializable, so the whole message can be written or passed on as one object. Every field has a
 * getter and setter, and uuid is also public.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class UserStatusChangeModel implements Serializable {
    private String sysMsgid;
    private long messageid;
    private int srcUserid;
    private int dstUserid;
    private int sendTime;
    /**
     * terminal and loginStatus are Java bytes, which are signed, so a value of 200 reads back as
     * -56; mask with 0xFF to get the unsigned value.
     */
    private byte terminal;
    private byte loginStatus;
    /**
     * Held as a String; no decoding or format check happens here.
     */
    private String publicKey;
    /**
     * uuid is public as well as having accessors, so code can change it without going through
     * setUuid.
     */
    public String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getSysMsgid() {
        return sysMsgid;
    }

    public void setSysMsgid(final String sysMsgid) {
        this.sysMsgid = sysMsgid;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(final long messageid) {
        this.messageid = messageid;
    }

    public int getSrcUserid() {
        return srcUserid;
    }

    public void setSrcUserid(final int srcUserid) {
        this.srcUserid = srcUserid;
    }

    public int getDstUserid() {
        return dstUserid;
    }

    public void setDstUserid(final int dstUserid) {
        this.dstUserid = dstUserid;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(final int sendTime) {
        this.sendTime = sendTime;
    }

    public byte getTerminal() {
        return terminal;
    }

    public void setTerminal(final byte terminal) {
        this.terminal = terminal;
    }

    public byte getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(final byte loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(final String publicKey) {
        this.publicKey = publicKey;
    }
}
