/*
 * Carries the fields sent to check a QR code: the code id, terminal, userid, t and mdkey.
 */
package com.evlenor.ecloud.function.scangroup.bean;

/**
 * 二维码状态检查请求（qr/check）
 */
public class QrCodeCheckRequstModel {
    private String id;
    private int terminal;
    /**
     * userid is a boxed Long and may be null, unlike the primitive long userid in
     * QrCodeInfoRequestModel. Unboxing it into a long without a check throws NullPointerException.
     */
    private Long userid;
    private long t;
    private String mdkey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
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
