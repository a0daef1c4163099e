package com.evlenor.ecloud.http.request.bean;

/**
 * 固定群/部门群类型查询结果（groupinfoRegular/grouptype）
 */
public class QueryGroupBean {
    private String groupid;
    private int groupType;
    private String groupname;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
