/*
 * Plain mutable holder of query parameters, filled through setters and read through getters; it
 * has no logic, validation or defaults beyond Java's zero values, so an unset int reads as 0 and
 * an unset mdkey as null.
 */
package com.evlenor.ecloud.model;

/**
 * 朋友圈查询参数
 */
public class FriendCircleQueryModel {
    private int userid;
    /**
     * from and to are stored exactly as given; nothing here checks that from is below to or that
     * either is positive.
     */
    private int from;
    private int to;
    private int more;
    private int terminal;
    private long t;
    private String mdkey;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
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
