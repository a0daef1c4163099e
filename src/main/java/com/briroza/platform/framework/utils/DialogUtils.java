/*
 * Keeps track of one loading dialog per instance: showLoadingDialog first dismisses the dialog
 * this instance last stored, then builds and stores a new ProgressDialog, and dismiss closes and
 * forgets it. Callers that go through getInstants share one instance, so any screen can close the
 * dialog another screen opened.
 */
package com.briroza.platform.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class DialogUtils {
    /**
     * The dialog last created, or null after dismiss, which is what getLoadingDialog returns when
     * nothing is tracked.
     */
    private Dialog loadingDialog;

    /**
     * Holder is loaded on the first call, so the shared instance is created lazily, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    public static DialogUtils getInstants() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DialogUtils INSTANCE = new DialogUtils();
    }

    public DialogUtils() {
    }

    public void showLoadingDialog(Context context, String message, boolean cancelable) {
        // Dismissing first means the previous dialog never stays on screen with nothing left that
        // refers to it.
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        loadingDialog = dialog;
        // A finishing Activity cannot host a new window, so the dialog is stored but not shown
        // then; a non-Activity context always shows it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void dismiss() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so a broken dialog is not kept.
            loadingDialog = null;
        }
    }
}
