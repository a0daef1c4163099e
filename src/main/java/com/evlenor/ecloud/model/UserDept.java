/*
 * Holds one user's membership in one department together with that user's display and profile
 * data. It has no logic: every value is stored as given through its setter, ints default to 0 and
 * strings to null, and the final setter parameters only stop reassignment inside each setter.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：人员部门关系
 */
public class UserDept {
    /**
     * userid and usercode are two separate identifiers of the same user, one numeric and one text;
     * nothing here keeps them in step.
     */
    private int userid;
    private int deptid;
    private String usercode;
    private String username;
    private String usernameEn;
    /**
     * sex is a raw int code, and its values are not checked here.
     */
    private int sex;
    private int sort;
    /**
     * updatetype and updateTime differ only in letter case, so check which one a caller means
     * before editing either.
     */
    private int updatetype;
    private int updateTime;
    private String logourl;
    private String phone;
    private String position;
    /**
     * rankid and workid share their names with the id fields of UserRank and UserWork; nothing
     * here checks that a matching entry exists.
     */
    private int rankid;
    private int workid;
    private int areaid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(final int userid) {
        this.userid = userid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(final int deptid) {
        this.deptid = deptid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(final String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getUsernameEn() {
        return usernameEn;
    }

    public void setUsernameEn(final String usernameEn) {
        this.usernameEn = usernameEn;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(final int sex) {
        this.sex = sex;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(final int sort) {
        this.sort = sort;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(final int updatetype) {
        this.updatetype = updatetype;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final int updateTime) {
        this.updateTime = updateTime;
    }

    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(final String logourl) {
        this.logourl = logourl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public int getRankid() {
        return rankid;
    }

    public void setRankid(final int rankid) {
        this.rankid = rankid;
    }

    public int getWorkid() {
        return workid;
    }

    public void setWorkid(final int workid) {
        this.workid = workid;
    }

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(final int areaid) {
        this.areaid = areaid;
    }
}
