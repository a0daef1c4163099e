/*
 * Serializable record of one chat permission entry: a login name, its approved login names, a type
 * and a delta flag. All four are strings, stored without parsing or checks.
 */
package com.briroza.platform.common.module.chatpermission.entities;

import java.io.Serializable;

/**
 * 聊天权限
 */
public class ChatPermissionVO implements Serializable {
    private String loginName;
    /**
     * Kept as one String; nothing in this class splits or validates it.
     */
    private String approvedLoginNames;
    private String type;
    private String deltaFlag;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getApprovedLoginNames() {
        return approvedLoginNames;
    }

    public void setApprovedLoginNames(String approvedLoginNames) {
        this.approvedLoginNames = approvedLoginNames;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeltaFlag() {
        return deltaFlag;
    }

    public void setDeltaFlag(String deltaFlag) {
        this.deltaFlag = deltaFlag;
    }
}

