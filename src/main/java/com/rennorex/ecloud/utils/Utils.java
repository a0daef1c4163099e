/*
 * Holds a static Context set by init and uses it for system services, strings and colors; init
 * must run before any other call, or they dereference null.
 */
package com.rennorex.ecloud.utils;

import android.content.Context;

public class Utils {

    private static Context context;

    public static void init(Context context) {
        Utils.context = context;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(String name) {
        return (T) context.getSystemService(name);
    }

    public static String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    public static Context getContext() {
        return context;
    }
}
