/*
 * Holds the common identity fields of a request: user code, terminal, user id, t and mdkey. The
 * numbers are primitives, so an unset terminal or user id reads as 0 and cannot be told apart from
 * a real 0.
 */
package com.evlenor.ecloud.model;

public class PublicModel {

    private String usercode;
    private int terminal;
    private long userid;
    private long t;
    private String mdkey;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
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
