/*
 * Collects request parameters for the mail calls; every numeric field is boxed, so a value left
 * unset stays null rather than 0 and can be told apart from an explicit zero.
 */
package com.evlenor.ecloud.model;

/**
 * 邮件请求参数
 */
public class MailRequestModel {
    private String usercode;
    /**
     * mailId and the paging pair pageNo and pageSize are separate fields; nothing here requires
     * one group or the other to be set.
     */
    private String mailId;
    private Integer pageNo;
    private Integer pageSize;
    private Integer terminal;
    /**
     * userid is a Long here, while FriendCircleQueryModel holds it as an int, so values must be
     * converted when copied between the two.
     */
    private Long userid;
    private Long t;
    private String mdkey;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getT() {
        return t;
    }

    public void setT(Long t) {
        this.t = t;
    }

    public String getMdkey() {
        return mdkey;
    }

    public void setMdkey(String mdkey) {
        this.mdkey = mdkey;
    }
}
