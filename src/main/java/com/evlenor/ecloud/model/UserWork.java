/*
 * Holds one work entry's id, name and update type with no logic, so an unset workid reads as 0 and
 * an unset workname as null.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：业务
 */
public class UserWork {
    private int workid;
    private String workname;
    /**
     * updatetype is a raw int stored as given, with no check on its value.
     */
    private int updatetype;

    public int getWorkid() {
        return workid;
    }

    public void setWorkid(final int workid) {
        this.workid = workid;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(final String workname) {
        this.workname = workname;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(final int updatetype) {
        this.updatetype = updatetype;
    }
}
