/*
 * Builds a non-cancelable spinner ProgressDialog with the given message.
 */
package com.evlenor.ecloud.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils
{

    public static ProgressDialog showProgressDialog(Context context, String showMessage)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(showMessage);
        progressDialog.setCancelable(false);
        // The dialog is returned unshown; the caller must call show() and later dismiss it, since
        // back press cannot close it.
        return progressDialog;
    }
}
