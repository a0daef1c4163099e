/*
 * Collects the fields of an add-members request: the group, the requesting user's uid and
 * usercode, an optional qrcodeId and reason, a type string, and the users to add. It is a plain
 * mutable holder with no checks, so any field a caller leaves unset reads as null, or 0 for uid.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

import java.util.List;

/**
 * 群人员申请添加请求（扫码入群 joinGroup / 邀请入群 inviteGroup）
 */
public class GroupCheckReqBean {
    private String groupid;
    private String qrcodeId;
    private String reason;
    private String type;
    private int uid;
    private String usercode;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show up
     * here. The field stays null until it is set.
     */
    private List<GroupUserInfoBean> userList;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public List<GroupUserInfoBean> getUserList() {
        return userList;
    }

    public void setUserList(List<GroupUserInfoBean> userList) {
        this.userList = userList;
    }
}
