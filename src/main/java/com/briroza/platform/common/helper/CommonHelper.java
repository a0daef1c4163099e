/*
 * Persists the logged-in user's profile fields as key-value pairs through MFSPHelper and rebuilds
 * a LoginInfo from those same keys. saveLoginConfig and getLoginConfig share the key names, so a
 * key renamed in one method must be renamed in the other.
 */
package com.briroza.platform.common.helper;

import android.content.Context;

import com.briroza.platform.common.entities.LoginInfo;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFSPHelper;

/**
 * CommonHelper <br>
 * 摘要：通用的一些共享参数存储<br>
 */
public class CommonHelper {
    /**
     * The context argument is ignored; every read and write goes through MFSPHelper's static
     * methods.
     */
    public CommonHelper(Context mContext) {

    }

    /**
     * save current loginConfig
     */
    public void saveLoginConfig(LoginInfo loginConfig) {
        // A null argument writes nothing and leaves the earlier values in place, but the nested
        // user info must be non-null because its getters are called unguarded.
        if (loginConfig != null) {
            // Stored lowercased, so "ABC" comes back from getLoginConfig as "abc"; a null name
            // throws here.
            MFSPHelper.setString("empAdname", loginConfig.getmUserInfo().getEmpAdname().toLowerCase());
            MFSPHelper.setString("empCname", loginConfig.getmUserInfo().getEmpCname());
            MFSPHelper.setString("empId", loginConfig.getmUserInfo().getEmpId());
            MFSPHelper.setString("gender", loginConfig.getmUserInfo().getGender());
            MFSPHelper.setString("avatar", loginConfig.getmUserInfo().getAvatar());
            MFSPHelper.setString("openFireToken", loginConfig.getmUserInfo().getOpenFireToken());
            MFSPHelper.setString("userId", loginConfig.getmUserInfo().getId());
            MFSPHelper.setInteger("callCount",loginConfig.getmUserInfo().getCallCount());
            MFSPHelper.setString("email_address", loginConfig.getmUserInfo().getMail());
        }
    }

    /**
     * get current loginConfig
     */
    public LoginInfo getLoginConfig() {
        LoginInfo loginConfig = new LoginInfo();
        // This class never writes "password", so the value is whatever other code stored there.
        loginConfig.setPassword(MFSPHelper.getString("password"));
        UserInfo mUserInfo = new UserInfo();
        mUserInfo.setEmpId(MFSPHelper.getString("empId"));
        mUserInfo.setEmpAdname(MFSPHelper.getString("empAdname"));
        mUserInfo.setEmpCname(MFSPHelper.getString("empCname"));
        mUserInfo.setAvatar(MFSPHelper.getString("avatar"));
        mUserInfo.setGender(MFSPHelper.getString("gender"));
        mUserInfo.setOpenFireToken(MFSPHelper.getString("openFireToken"));
        mUserInfo.setId(MFSPHelper.getString("userId"));
        mUserInfo.setCallCount(MFSPHelper.getInteger("callCount"));
        mUserInfo.setMail(MFSPHelper.getString("email_address"));
        loginConfig.setmUserInfo(mUserInfo);
        return loginConfig;
    }
}
