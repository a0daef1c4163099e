/*
 * Names a group, the acting user's uid and the users to remove from that group, as plain mutable
 * properties with no checks.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

import java.util.List;

/**
 * 群人员删除请求
 */
public class GroupDeleteReqBean {
    private String groupid;
    private int uid;
    /**
     * Stored by reference and null until set. An empty list is accepted as it is.
     */
    private List<GroupUserInfoBean> userList;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<GroupUserInfoBean> getUserList() {
        return userList;
    }

    public void setUserList(List<GroupUserInfoBean> userList) {
        this.userList = userList;
    }
}
