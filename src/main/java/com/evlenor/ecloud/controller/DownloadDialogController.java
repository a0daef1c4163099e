package com.evlenor.ecloud.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.evlenor.ecloud.R;

/**
 * One process-wide dialog held in static fields. It is created on first use and created again
 * when a different context asks for it while it is not showing.
 */
public class DownloadDialogController
{
    private static ProgressDialog dialog;
    private static Context dialogContext;
    private static boolean done = false;
    private static Listener listener;

    /**
     * Ignored once the dialog has been dismissed, so late registrations get no show or dismiss
     * events.
     */
    public static void register(Listener listener)
    {

        if (done)
            return;
        DownloadDialogController.listener = listener;

    }

    public static void unregister()
    {
        System.out.println("app==============>>>unregister");
        listener = null;
    }

    public static void notifyDialogShow()
    {
        System.out.println("app==============>>>notifyDialogShow");
        if (listener != null)
            listener.onShow();
    }

    /**
     * A registered listener decides how to dismiss; without one the dialog is dismissed directly.
     */
    public static void notifyDialogDismiss()
    {
        System.out.println("app==============>>>notifyDialogDismiss");
        if (listener != null)
            listener.onDismiss();
        else
            dismiss();
    }

    public static void show(Context context)
    {
        System.out.println("app==============>>>show");
        dialog = getDialog(context);
        if (dialog != null)
            dialog.show();
    }

    /**
     * done is set only if the dialog was showing. The IllegalArgumentException is swallowed, and
     * done is still set afterwards.
     */
    public static void dismiss()
    {
        System.out.println("app==============>>>dismiss");
        if (dialog != null && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
            }
            done = true;
        }
    }

    public static interface Listener
    {
        public void onDismiss();

        public void onShow();
    }

    /**
     * Returns the existing dialog, or a new one when a different non-null context is given and
     * the existing one is not showing.
     * Returns null only when none exists and context is null. Not cancelable, so it stays until
     * dismissed in code.
     */
    public static ProgressDialog getDialog(Context context)
    {
        System.out.println("app==============>>>getDialog");
        if (dialog != null && context != null && context != dialogContext && !dialog.isShowing())
            dialog = null;
        if (dialog == null && context != null)
        {
            dialogContext = context;
            dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle(null);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            dialog.setMessage(context.getResources().getString(R.string.please_wait) + "\n(3/3)"
                    + context.getResources().getString(R.string.storing_contacts));
        }
        return dialog;
    }
}
