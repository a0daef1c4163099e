/*
 * Carries the parameters of a paged request: a user code, page number and size, a terminal number,
 * a user id, t and mdkey. Every numeric field is boxed, so a field that was never set reads back
 * as null rather than 0.
 */
package com.evlenor.ecloud.model;

public class NewRequestModel {
    private String usercode;
    /**
     * Paging values are stored as given with no lower bound or default, so a page number of 0 or a
     * negative size passes through unchanged.
     */
    private Integer pageNo;
    private Integer pageSize;
    private Integer terminal;
    private Long userid;
    private Long t;
    private String mdkey;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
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

    /**
     * Unboxing an unset terminal into an int throws NullPointerException, so check for null before
     * copying it into a primitive.
     */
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
