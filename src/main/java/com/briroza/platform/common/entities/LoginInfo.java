/*
 * Serializable holder for the logged-in password and UserInfo. It is kept in
 * CommConstants.loginConfig and loaded by BaseApplication at startup.
 */
package com.briroza.platform.common.entities;

import com.briroza.platform.common.module.user.entities.UserInfo;

import java.io.Serializable;

/**
 * 当前登录信息
 */
public class LoginInfo implements Serializable {
    private String password;
    private UserInfo mUserInfo;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Null until set; CommConstants starts with an empty LoginInfo whose two fields are both null.
     */
    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
