/*
 * Mutable bean for a request's parameters: t, userid, terminal, type and mdkey, the same as
 * AppRequestModel plus type.
 */
package com.evlenor.ecloud.model;

public class AdvRequestModel {
    /**
     * All fields are boxed, so each reads null until set, and unboxing a null getter result into a
     * primitive throws NullPointerException.
     */
    private Long t;
    private Long userid;
    private Integer terminal;
    private Integer type;
    private String mdkey;


    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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
