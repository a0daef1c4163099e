/*
 * Describes one group QR code as plain properties: func, the code id, group id and name, type, t
 * and hostId. Because it is Serializable, the whole object can also be passed in an Intent or
 * Bundle extra.
 */
package com.evlenor.ecloud.function.scangroup.bean;

import java.io.Serializable;

/**
 * 群二维码内容，整体以 JSON 写入二维码（IMManager.addToGroup 读取 id、groupId、type、t、groupName）
 */
public class GroupQrCodeInfo implements Serializable {
    private String func;
    private String id;
    private String groupId;
    /**
     * type and hostId are primitive int and read 0 when missing, while t is kept as a String.
     */
    private int type;
    private String t;
    private int hostId;
    private String groupName;

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * This is the only writer of groupId. Its name is setGroupid, so a search for setGroupId finds
     * nothing.
     */
    public void setGroupid(String groupId) {
        this.groupId = groupId;
    }

}
