/*
 * Holds one platform_user row as read by TDPlatformUser.queryUser.
 */
package com.evlenor.ecloud.store.expand.bean;

/**
 * 公众号 (platform_user)
 */
public class PlatformUser {

    private int platformID;
    private String userName; // 公众号名称
    private int type;
    /**
     * Kept from the stored row when saveUser is passed 0.
     */
    private int platformUserid;

    public int getPlatformID() {
        return platformID;
    }

    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlatformUserid() {
        return platformUserid;
    }

    public void setPlatformUserid(int platformUserid) {
        this.platformUserid = platformUserid;
    }
}
