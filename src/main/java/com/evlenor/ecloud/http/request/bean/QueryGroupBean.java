/*
 * Mutable record of one group's id, name and type, the type being 0 or 1 as noted on the field.
 */
package com.evlenor.ecloud.http.request.bean;

/**
 * 群组类型查询结果: one group of the GetDepartmentGroupRequest answer.
 */
public class QueryGroupBean {

    private String groupid;

    private String groupname;

    /**
     * 0 固定群, 1 部门群
     */
    private int groupType;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getGroupType() {
        return groupType;
    }

    /**
     * Any int is accepted; values other than 0 and 1 are not rejected, and an unset type stays 0.
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
