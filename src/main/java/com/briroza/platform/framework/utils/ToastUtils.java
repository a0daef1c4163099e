/*
 * Toast helpers that show nothing for a null context or empty text; showDurationToast cuts a long
 * toast short after a chosen delay.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        if (context == null || StringUtils.empty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // Delegates so the empty-text check also applies to resource strings.
        showToast(context, context.getString(resId));
    }

    /** 显示指定时长（毫秒）的提示 */
    public static void showDurationToast(Context context, String text, int duration) {
        if (context == null || StringUtils.empty(text)) {
            return;
        }
        // Starts as LENGTH_LONG and is cancelled after duration milliseconds, so a duration longer
        // than the long toast time does not extend it.
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        // A Handler on the main looper makes the cancel run on the UI thread whichever thread
        // called.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
