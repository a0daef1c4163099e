/*
 * Per-user preferences. Every call opens the file whose name is built from the userId stored in
 * MFSPHelper, so a change of that id switches files. MFSPHelper.init must have run first.
 */
package com.briroza.platform.framework.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 按登录用户分开的共享参数存储
 */
public class UserSPHelper {
    private static SharedPreferences getSp() {
        Context context = com.briroza.platform.common.application.BaseApplication.getInstance();
        return context.getSharedPreferences("user_sp_" + MFSPHelper.getString("userId"), Context.MODE_PRIVATE);
    }

    public static Set<String> getStringSet(String key) {
        return new HashSet<String>(getSp().getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSet(String key, Set<String> values) {
        // Unlike MFSPHelper, this stores the given set itself, so the caller should not modify it
        // afterwards.
        getSp().edit().putStringSet(key, values).apply();
    }
}
