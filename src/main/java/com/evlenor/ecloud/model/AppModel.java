/*
 * Mutable record for one light app, holding its id, display name, logo, tip text, entry address,
 * unread count and group membership. Each field is a plain getter and setter pair with no checks,
 * so the numbers default to 0 and the strings to null until set.
 */
package com.evlenor.ecloud.model;

/**
 * 轻应用：应用号、名称、图标、入口和未读数
 */
public class AppModel {
    private String appid;
    private String appName;
    private String appLogoUrl;
    private String appTip;
    private String appUrl;
    /**
     * Stored as given: no range is enforced, so negative values are accepted.
     */
    private int unReadCount;
    private int groupId;
    /**
     * Kept apart from groupId; nothing in this class relates the two ids.
     */
    private int myGroupId;
    private String groupName;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getAppTip() {
        return appTip;
    }

    public void setAppTip(String appTip) {
        this.appTip = appTip;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMyGroupId() {
        return myGroupId;
    }

    public void setMyGroupId(int myGroupId) {
        this.myGroupId = myGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
