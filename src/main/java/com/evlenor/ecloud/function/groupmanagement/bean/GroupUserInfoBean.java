/*
 * Pairs a numeric userid with a string usercode for one user in an add or delete request. userid
 * reads 0 until it is set.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

/**
 * 群成员申请中的一个用户
 */
public class GroupUserInfoBean {
    private int userid;
    private String usercode;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
