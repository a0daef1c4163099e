/*
 * Pending-item count for one system, keyed by its system code string; count stays 0 until it is
 * set.
 */
package com.evlenor.ecloud.model;

/**
 * 待办条数（todo/count）
 */
public class DBCountModel {
    private String sysCode;
    private int count;

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
