/*
 * Shared helper for user-facing messages: a reused Toast, centred modal dialogs built from the
 * common_dialog layouts, cancelling a status-bar notification, and two time-difference helpers.
 * One static instance is kept, and getInstance swaps in the latest Context, so every toast and
 * dialog is built from whichever context was passed last. Every dialog method goes through
 * obtainCommonDialog, which closes the current dialog and stores the new one in the shared dialog
 * field, so one dialog is tracked at a time and dismissDialog and isDialogShowing act on it.
 */
package com.evlenor.ecloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.FloatsWindowView;

public class NotifyUtil
{
    public static final String TAG = "NotifyUtil";
    private static NotifyUtil instance = null;
    private Context context = null;
    private NotificationManager mNotificationManager;
    private WindowManager mWindowMgr = null;
    private WindowManager.LayoutParams mWindowMgrParams = null;
    private FloatsWindowView mFloatsWindowView = null;
    private Dialog dialog = null;
    private Toast toast = null;

    private NotifyUtil(Context context)
    {
        this.context = context;
    }

    /**
     * The first call creates the instance; later calls keep it and only replace its context, so
     * callers with different contexts still share the same dialog and toast.
     */
    public static NotifyUtil getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotifyUtil(context);
        }
        else
        {
            instance.setContext(context);
        }
        return instance;
    }
    
    /**
     * 获取时间与现在的差（分钟）
     * @param atime 秒级时间戳
     * @return
     */
    public static long getBeforeMinute( int atime){
    	StringBuffer sb = new StringBuffer();    			
			long t = Long.parseLong(String.valueOf(atime));    			
		// Subtracts the timestamp converted to milliseconds from the device clock; the integer
		// division by 60 runs first, then /1000f gives fractional minutes that ceil rounds up.
		// Example: 90 s ago gives 90000 / 60 = 1500, then 1500 / 1000f = 1.5, result 2.
		return (long)Math.ceil((System.currentTimeMillis()-(t*1000))/60/1000f);
    }
    
    public static int getBeforeSecond( int atime) {
    	Log.i(TAG, "chattime=" + atime);
		ECloudApp app = ECloudApp.i();
		// Server time is treated as seconds and advanced by SystemClock.elapsedRealtime minus the
		// app's stored elapsed-realtime value, a monotonic clock, so changes to the device clock
		// don't shift it. Example: server time 1000, 5000 ms elapsed, atime 990 gives 1005 − 990 =
		// 15 seconds.
		long _curTime = app.getServerCurrentTime() * 1000L +
				(SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		return (int)((_curTime)/1000)-atime;
	}

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void showToast(int strId)
    {
        showToast(strId, Toast.LENGTH_LONG);
    }

    public void showToast(int strId, int duration)
    {
        // Without a context there is no resource lookup or toast, so the call is dropped.
        if (context == null)
        {
            return;
        }

        String msg = context.getResources().getString(strId);
        showToast(msg, duration);
    }

    public void showToast(String msg)
    {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showToast(String msg, int duration)
    {
        if (context == null)
        {
            return;
        }

        // The Toast is created once with the first message's context and duration; later calls
        // only replace the text and show it again, so rapid calls update one toast instead of
        // queueing several, and a new duration has no effect.
        if (toast == null)
        {
            toast = Toast.makeText(context, msg, duration);
        }
        toast.setText(msg);
        toast.show();
    }

    public void showAlertDialog(String message, String sureText, View.OnClickListener sure)
    {
        // A finishing activity can't host a new dialog window, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }

        // obtainCommonDialog closes any previous dialog and makes this the tracked one, so
        // dismissDialog later closes it.
        dialog = obtainCommonDialog();
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);
        ((TextView) rootView.findViewById(R.id.content)).setText(message);
        ((Button) rootView.findViewById(R.id.sure)).setText(sureText);

        // A null listener means the button just closes the dialog.
        if (sure == null)
        {
            sure = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }

        ((Button) rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        dialog.setContentView(rootView);
        // With cancel disabled, back press doesn't close it; only the button does.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Same flow as showAlertDialog, but inflates the confirm layout.
     */
    public void showConfirmDialog(String message, String sureText,View.OnClickListener sure){

        if (context instanceof Activity && ((Activity)context).isFinishing())
        {
            return ;
        }

        dialog = obtainCommonDialog();
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
        ((TextView) rootView.findViewById(R.id.content)).setText(message);
        ((Button) rootView.findViewById(R.id.sure)).setText(sureText);
        
        if (sure == null)
        {
            sure = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }
        
        ((Button) rootView.findViewById(R.id.sure)).setOnClickListener( sure);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.show();
        
    }
    
    /**
     * Variant that also fills the title_tv view of the confirm layout.
     */
    public void showConfirmDialog(String title ,String message, String sureText,View.OnClickListener sure){

        if (context instanceof Activity && ((Activity)context).isFinishing())
        {
            return ;
        }

        dialog = obtainCommonDialog();
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
        ((TextView)rootView.findViewById(R.id.title_tv)).setText(title);
        ((TextView) rootView.findViewById(R.id.content)).setText(message);
        ((Button) rootView.findViewById(R.id.sure)).setText(sureText);
        
        if (sure == null)
        {
            sure = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }
        
        ((Button) rootView.findViewById(R.id.sure)).setOnClickListener( sure);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.show();
        
    }

    /**
     * Two-button dialog; unlike the one-button variants it leaves the dialog cancelable, and
     * obtainCommonDialog() also makes a tap outside close it.
     */
    public void showConfirmDialog(String message, String sureText, String cancelText, View.OnClickListener sure, View.OnClickListener cancel)
    {
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }

        dialog = obtainCommonDialog();
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        ((TextView) rootView.findViewById(R.id.content)).setText(message);
        ((Button) rootView.findViewById(R.id.sure)).setText(sureText);

        if (sure == null)
        {
            sure = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }

        ((Button) rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        ((Button) rootView.findViewById(R.id.cancel)).setText(cancelText);

        if (cancel == null)
        {
            cancel = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }

        ((Button) rootView.findViewById(R.id.cancel)).setOnClickListener(cancel);
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * iSCanTouchOutside is forwarded to obtainCommonDialog, where false leaves the platform
     * default for outside taps instead of enabling them.
     */
    public void showConfirmDialog(boolean iSCanTouchOutside, String message, String sureText, String cancelText, View.OnClickListener sure, View.OnClickListener cancel)
    {
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return;
        }

        dialog = obtainCommonDialog(iSCanTouchOutside);
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        ((TextView) rootView.findViewById(R.id.content)).setText(message);
        ((Button) rootView.findViewById(R.id.sure)).setText(sureText);

        if (sure == null)
        {
            sure = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }

        ((Button) rootView.findViewById(R.id.sure)).setOnClickListener(sure);
        ((Button) rootView.findViewById(R.id.cancel)).setText(cancelText);

        if (cancel == null)
        {
            cancel = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialog();
                }
            };
        }

        ((Button) rootView.findViewById(R.id.cancel)).setOnClickListener(cancel);
        dialog.setContentView(rootView);
        dialog.show();
    }

    public void dismissDialog()
    {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing()
    {
        // False until the first dialog has been created.
        if (dialog == null)
        {
            return false;
        }

        return dialog.isShowing();
    }

    /**
     * 获取居中的公用对话框
     *
     * @return 获取对话框
     */
    public Dialog obtainCommonDialog()
    {
        return obtainCommonDialog(true);
    }

    /**
     * 获取居中的公用对话框
     *
     * @return 获取对话框
     */
    public Dialog obtainCommonDialog(boolean flag)
    {
        // Returns null for a finishing activity, so direct callers must check; the show methods
        // above return before reaching here in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing())
        {
            return null;
        }

        // Closes the dialog still held in the field before it is replaced, since after the
        // assignment it could no longer be dismissed through this class.
        dismissDialog();

        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        if (flag)
        {
            // Only true turns outside-tap closing on; false doesn't turn it off explicitly.
            dialog.setCanceledOnTouchOutside(true);
        }

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Transparent window background so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();

        int[] screenSize = new int[2];
        UiHelper.getInstance(context).getScreenSize(screenSize);
        // Forces the dialog to the full screen width reported by UiHelper; height stays as the
        // theme sets it.
        mParams.width = screenSize[0];
        dialog.getWindow().setAttributes(mParams);

        return dialog;
    }
    
    
    public void  hiddenStatusbar(){
    	
    	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	 // Cancels the notification this app posted under id 0x10000; the manager is looked up
    	 // again on each call.
    	 mNotificationManager.cancel(0x10000);
    }

    private void initParams()
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWindowMgrParams.x = dm.widthPixels - 136;

        mWindowMgrParams.y = 300;

        mWindowMgrParams.width = 136;
        mWindowMgrParams.height = 136;
    }
}
