/*
 * Summarises a user with id, name, sex and update type, all final, so they are set once in the
 * constructor and only read afterwards.
 */
package com.evlenor.ecloud.model;

public class UserShortInfo {
    private final int userid;
    private final String username;
    private final int sex;
    private final int updatetype;

    /**
     * Takes values in field order with no checks, so a null name is kept as is.
     */
    public UserShortInfo(final int userid, final String username, final int sex, final int updatetype) {
        this.userid = userid;
        this.username = username;
        this.sex = sex;
        this.updatetype = updatetype;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public int getUpdatetype() {
        return updatetype;
    }

}
