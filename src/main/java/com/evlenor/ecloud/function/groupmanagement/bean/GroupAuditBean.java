/*
 * Carries a group's name, id, check flag and groupnum as plain fields, filled by Gson in
 * GroupAuditModel.loadGroupAudit, with no validation.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

/**
 * 类说明 群验证和群人数上限设置
 */

public class GroupAuditBean {
    private String groupname;
    private String groupid;
    private int check;// 0 表示不需要验证， 1表示需要验证
    private int groupnum;// 群当前的人数种类数

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(int groupnum) {
        this.groupnum = groupnum;
    }

    public int getCheck() {
        return check;
    }

    /**
     * The value is stored as given, so a value other than 0 or 1 is kept.
     */
    public void setCheck(int check) {
        this.check = check;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
