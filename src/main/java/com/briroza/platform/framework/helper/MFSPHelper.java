/*
 * Static wrapper over one app-wide SharedPreferences file. init must run, with any Context, before
 * any getter or setter, or sp is still null. Missing keys return fixed defaults: empty string,
 * false or 0. Writes use apply, so they reach disk asynchronously but later reads see them at
 * once.
 */
package com.briroza.platform.framework.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 全局共享参数存储
 */
public class MFSPHelper {
    private static final String SP_NAME = "mf_sp";
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Using the application context keeps an Activity from being held by this static field.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public static void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static int getInteger(String key) {
        return sp.getInt(key, 0);
    }

    public static void setInteger(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** 返回副本，调用方可直接修改后再存回 */
    public static Set<String> getStringSet(String key) {
        // Returns a copy because the set that SharedPreferences returns must not be modified.
        return new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
    }

    public static void setStringSet(String key, Set<String> values) {
        // Stores a copy so that later changes to the caller's set do not affect what was saved.
        sp.edit().putStringSet(key, new HashSet<String>(values)).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
