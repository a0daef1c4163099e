package com.rennorex.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件描述：保存信息
 */

public class Prefs {

    public interface Category {
    }

    /**
     * 获取这个应用本来的preference
     */
    public static SharedPreferences getPrefs() {
        // The file is named after the package and opened in private mode.
        return Utils.getContext().getSharedPreferences(
                Utils.getContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * 获取分类的preference
     */
    public static SharedPreferences getPrefs(String sequence) {
        // Each sequence name is a separate preferences file.
        return Utils.getContext().getSharedPreferences(sequence, Context.MODE_PRIVATE);
    }

}
