/*
 * Thin wrappers over android.util.Log; String.valueOf passes a null message on as the text "null".
 */
package com.misarel.httpsec;

import android.util.Log;

/**
 * Logcat output of the HTTP security helpers.
 */
public class LogHelper {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
