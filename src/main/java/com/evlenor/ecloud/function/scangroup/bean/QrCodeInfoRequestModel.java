/*
 * Carries the fields sent to generate a group QR code: type, the targetId it points at, terminal,
 * userid, t and mdkey.
 */
package com.evlenor.ecloud.function.scangroup.bean;

/**
 * 群二维码生成请求（qr/push）
 */
public class QrCodeInfoRequestModel {
    private int type;
    private String targetId;
    private int terminal;
    /**
     * userid and t are primitive long, so an unset value reads 0. Unlike in the check request,
     * userid can never be null here.
     */
    private long userid;
    private long t;
    private String mdkey;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getMdkey() {
        return mdkey;
    }

    public void setMdkey(String mdkey) {
        this.mdkey = mdkey;
    }
}
