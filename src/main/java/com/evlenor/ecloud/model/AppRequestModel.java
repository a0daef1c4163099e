/*
 * Mutable bean holding t, userid, terminal and mdkey as boxed values with plain getters and
 * setters; each getter returns null until its setter runs, and unboxing that null into a primitive
 * throws NullPointerException.
 */
package com.evlenor.ecloud.model;

public class AppRequestModel {
    private Long t;
    private Long userid;
    private Integer terminal;
    private String mdkey;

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
