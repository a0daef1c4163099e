/*
 * Holds the fields submitted to confirm a scan login; it is a plain holder with no logic, so every
 * field is sent exactly as set and any unset string stays null.
 */
package com.evlenor.ecloud.model;

/**
 * 扫码登录提交内容（code/login/submit）
 */
public class ScanLoginMode {
    /**
     * Field names such as oprate and mobileClient become the keys if this object is serialized by
     * field name, so renaming one changes what is sent.
     */
    private String syscode;
    private String mobileClient;
    /**
     * uuid is kept apart from userid and usercode; nothing here links the three.
     */
    private String uuid;
    private String name;
    private String usercode;
    private String logo;
    private String password;
    /**
     * type and userid are primitives, so they default to 0 when unset, unlike the string fields,
     * which default to null.
     */
    private int type;
    private int userid;
    private String oprate;

    public String getSyscode() {
        return syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public String getMobileClient() {
        return mobileClient;
    }

    public void setMobileClient(String mobileClient) {
        this.mobileClient = mobileClient;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getOprate() {
        return oprate;
    }

    public void setOprate(String oprate) {
        this.oprate = oprate;
    }
}
