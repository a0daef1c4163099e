/*
 * Provides the shared base for the app's screens: it restores the logged-in identity, wires a
 * common title bar, sends network requests into the application's Volley queue, and tracks each
 * live activity in ECloudApp's static collections. onCreate and onDestroy add and remove the
 * instance from activityList, while onResume and onStop add and remove its tag from activitys.
 * finish, startActivity and startActivityForResult record an enter/exit animation pair in
 * AnimationUtil, which onPause then applies. Subclasses call initHeader after setContentView, then
 * override back, call and titleCall to react to the header.
 */
package com.evlenor.ecloud;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evlenor.ecloud.controller.DownloadDialogController;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.AnimationUtil;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.StatusBarUtil;
import com.rennorex.ecloud.utils.systembar.SystemBarUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Identity of the logged-in user. It is read from the application on a fresh start and from
     * the saved state after recreation; onSaveInstanceState writes all three back out.
     */
    protected int userid;
    protected String usercode;
    protected int companyid;
    protected ECloudApp app;
    protected RequestQueue mRequestQueue;
    protected TextView top_title_tv;
    protected RelativeLayout title_bar_rl;
    protected Button back_button;
    protected ImageButton function_button;
    protected Button funTextButton;
    protected View statusBarView;
    protected float x1 = 0;
    protected float x2 = 0;
    protected float y1 = 0;
    protected float y2 = 0;
    private TextView downloadTip;
    protected BroadcastReceiver mDatabaseCopyed;
    /**
     * Created lazily by getDisposable and cleared in onDestroy, so subscriptions added through
     * addDisposable end with the activity.
     */
    private CompositeDisposable mCompositeDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which subclasses call after this super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SharedPreferences sharedPreferences = getSharedPreferences(
                getResources().getString(R.string.packagename),
                MODE_PRIVATE);
        // When the stored invaliduser flag is set, the activity finishes at once. It does not join
        // activityList or load login info, so app and the user fields stay unset.
        boolean invaliduser = sharedPreferences.getBoolean("invaliduser", false);
        if (invaliduser) {
            this.finish();
        } else {
            ECloudApp.activityList.addFirst(this);
            app = (ECloudApp) getApplicationContext();
            // A null bundle means a fresh launch, so the application's login info is the source.
            // Otherwise the saved values are pushed back into the application, so other screens
            // see the same user after recreation.
            if (savedInstanceState == null) {
                userid = app.getLoginInfo().getUserid();
                usercode = app.getLoginInfo().getUsercode();
                companyid = app.getLoginInfo().getCompanyid();
            } else {
                userid = savedInstanceState.getInt("userid");
                usercode = savedInstanceState.getString("usercode");
                companyid = savedInstanceState.getInt("companyid");
                app.getLoginInfo().setUserid(userid);
                app.getLoginInfo().setUsercode(usercode);
                app.getLoginInfo().setCompanyid(companyid);
            }
        }
        StatusBarUtil.setStatusBarLightMode(getWindow(),true);
    }

    @Override
    public Resources getResources() {
        // Each access resets the resources to a default Configuration, so settings such as font
        // scale are replaced by their default values wherever this activity reads resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userid", userid);
        outState.putString("usercode", usercode);
        outState.putInt("companyid", companyid);
    }

    protected void execute(Request request) {
        execute(request, this);
    }

    /**
     * Every request gets a 10 second timeout, zero retries and a backoff multiplier of 1. It is
     * tagged, by default with this activity, so Volley can cancel it as a group by that tag.
     */
    protected void execute(Request request, Object tag) {
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 0, 1.0f));
        app.mRequestQueue.add(request);
    }

    /**
     * Looks up the shared title-bar views in the current layout, so it must follow setContentView.
     * Any of them may be missing from a layout, hence the null checks. Both the image and the text
     * function buttons forward to call(), the back button to back() and the title to titleCall().
     */
    protected void initHeader() {
        title_bar_rl = (RelativeLayout) findViewById(R.id.im_header);
        downloadTip = (TextView) findViewById(R.id.top_tip_tv);
        top_title_tv = (TextView) findViewById(R.id.top_title_tv);
        back_button = (Button) findViewById(R.id.btn_back);
        function_button = (ImageButton) findViewById(R.id.function_button);
        funTextButton = (Button) findViewById(R.id.function_text_button);
        if (top_title_tv != null) {
            top_title_tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    titleCall();
                }
            });
        }
        if (back_button != null) {
            back_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }

        if (function_button != null) {
            function_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
        if (funTextButton != null) {
            funTextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
    }

    /**
     * Unlike most header helpers this one has no null check, so initHeader must have found
     * btn_back first.
     */
    protected void setBackButtonText(String text) {
        back_button.setText(text);
    }

    /**
     * A resId of 0 clears the left drawable. Otherwise the bounds are set to the drawable's
     * intrinsic size, because setCompoundDrawables does not size the drawable itself.
     */
    protected void setBackButtonDrawable(int resId) {
        if (resId == 0) {
            back_button.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources()
                    .getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            back_button.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Also removes the click listener so the invisible button cannot fire call();
     * showFunctionButton attaches a new one.
     */
    protected void hiddenFunctionButton() {
        if (function_button != null) {
            function_button.setVisibility(View.INVISIBLE);
            function_button.setOnClickListener(null);
        }
    }

    protected void showFunctionButton() {
        if (function_button != null) {
            function_button.setVisibility(View.VISIBLE);
            function_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
    }

    /**
     * statusBarView must be assigned by the subclass before this call. The status bar is styled
     * once now and again after every layout change of the window's decor view.
     */
    protected void initSystemBar() {
        SystemBarUtil.initStatusBar(statusBarView, this, R.drawable.header_bg);
        getWindow()
                .getDecorView()
                .addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            public void onLayoutChange(View v, int left, int top, int right,
                                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                SystemBarUtil.initStatusBar(statusBarView, BaseActivity.this,
                                        R.drawable.header_bg);
                            }
                        });
    }

    protected void hiddenBackButton() {
        if (back_button != null) {
            back_button.setVisibility(View.INVISIBLE);
        }
    }

    protected void showBackButton() {
        if (back_button != null) {
            back_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Default handler for both the header back button and the hardware back key (see onKeyDown).
     * Subclasses override it to set a result or to do other work before finishing.
     */
    protected void back() {
        this.finish();
    }

    /**
     * Empty hook run when either function button is tapped.
     */
    protected void call() {

    }

    /**
     * Empty hook run when the title text is tapped.
     */
    protected void titleCall() {

    }

    protected void setTopTitle(String title) {
        if (top_title_tv != null) {
            top_title_tv.setText(title);
        }
    }

    protected void setTopTitle(int resid) {
        if (top_title_tv != null) {
            top_title_tv.setText(resid);
        }
    }

    protected void setBackButtonSrc(int resid) {
        if (back_button != null) {
            back_button.setBackgroundResource(resid);
        }
    }

    protected void setTitleRightButtonSrc(int resid) {
        if (function_button != null) {
            function_button.setImageResource(resid);
        }
    }

    /**
     * Setting the text also makes the button visible, even if hiddenFunctionText ran earlier.
     */
    protected void setFunctionText(String text) {
        if (funTextButton != null) {
            funTextButton.setVisibility(View.VISIBLE);
            funTextButton.setText(text);
        }
    }

    protected void hiddenFunctionText() {
        if (funTextButton != null) {
            funTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the overridden startActivity below, so the forward slide animation is recorded
     * for onPause.
     */
    protected void starteCloudActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        this.startActivity(intent);
    }

    protected void starteCloudActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        intent.putExtras(pBundle);
        this.startActivity(intent);
    }

    protected void displayToastShort(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

    protected void displayToastLong(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
    }



    /**
     * Handles the IM disconnect broadcast. The chat cache is cleared first, and nothing more
     * happens if the user has already logged out. If the account is forbidden, or else if a repeat
     * login is reported, a dialog that cannot be cancelled is shown. Its only button logs out,
     * sets the logout flag and closes this activity.
     */
    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if ((intent != null) && (intent.getAction().equals("com.evlenor.ecloud.im.disconnect"))) {
                DBLog.writeLoseMesage("onReceive() 收到断开广播");
                ChatDAO chatDAO = ChatDAO.getInstance();
                if (chatDAO != null) {
                    chatDAO.deleteCacheChat();
                }

                // Checked after the cache clear, so the cache is dropped even when the user has
                // already logged out.
                if (app.isLogout()) {
                    return;
                }
                if (app.isForbidden()) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.forbidden_notify_title))
                            .setMessage(getString(R.string.forbidden_notice_content))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setNegativeButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            app.logout();
                                            // With the flag set, any further disconnect broadcast
                                            // stops at the isLogout check above instead of opening
                                            // another dialog.
                                            app.setLogout(true);
                                            finish();
                                        }
                                    }).show();

                } else {
                    if (app.isRepeatLogin()) {
                        new AlertDialog.Builder(context)
                                .setTitle(getString(R.string.im_sdk_app_name))
                                .setMessage(getString(R.string.forbidden_notice_content))
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setNegativeButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                app.logout();
                                                app.setLogout(true);
                                                finish();
                                            }
                                        }).show();
                    }

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addFirst in onCreate, so the list holds activities that were created and not
        // yet destroyed.
        ECloudApp.activityList.remove(this);

        if (mCompositeDisposable != null) {
            // clear disposes every tracked subscription but leaves the container usable.
            mCompositeDisposable.clear();
        }
    }

    /**
     * Records the backward slide pair before finishing; onPause then applies it with
     * overridePendingTransition.
     */
    public void finish() {
        AnimationUtil.setLayout(R.anim.in_from_left, R.anim.out_to_right);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tag stays in activitys from onResume until onStop, tracking screens that are
        // currently started.
        ECloudApp.activitys.add(this.getTAG());
        // A new listener is registered on every resume. Both callbacks post to the UI thread,
        // because dialogs must be shown and dismissed there; show is given this activity as the
        // host.
        DownloadDialogController.register(new DownloadDialogController.Listener() {
            @Override
            public void onShow() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.print("acme==============>>>BaseActivity onShow");
                        DownloadDialogController.show(BaseActivity.this);
                    }
                });

            }

            @Override
            public void onDismiss() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.print("acme==============>>>BaseActivity dismiss");
                        DownloadDialogController.dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected void onPause() {
        // The pair is applied only when both ids are non-zero, that is after finish, startActivity
        // or startActivityForResult recorded one. AnimationUtil.clear() then runs after it is
        // used. Example: startActivity records in_from_right/out_to_left, and the pause that
        // follows the launch plays them.
        if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
            super.overridePendingTransition(AnimationUtil.ANIM_IN,
                    AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        ECloudApp.activitys.remove(this.getTAG());
    }

    /**
     * The forward pair is recorded after launching; the transition itself is applied in this
     * activity's onPause, which follows the launch.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Key used for the activitys bookkeeping; subclasses may override it with a fixed name.
     */
    protected String getTAG() {
        return this.getClass().getSimpleName();
    }

    /**
     * Shows the progress of a contacts download in the header. Step 0 replaces the title and
     * function button with a two-line wait message, steps 1 to 3 restore them, and negative or
     * other values change nothing. There are no null checks here, so initHeader must have found
     * top_tip_tv, the title and the function button.
     */
    protected void ShowCopyTip(int step) {
        if (step < 0) return;
        switch (step) {
            case 1:
            case 3:
            case 2:
                downloadTip.setVisibility(View.GONE);
                top_title_tv.setVisibility(View.VISIBLE);
                function_button.setVisibility(View.VISIBLE);
                break;
            case 0:
                downloadTip.setVisibility(View.VISIBLE);
                downloadTip.setText(getResources().getString(R.string.please_wait) + "\n" + getResources().getString(R.string.downloading_contacts));
                top_title_tv.setVisibility(View.INVISIBLE);
                function_button.setVisibility(View.INVISIBLE);
                break;
        }
    }


    protected void hiddenBackButtonDrawLeft() {
        if (back_button != null) {
            back_button.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 获取disposable
     */
    private CompositeDisposable getDisposable() {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return mCompositeDisposable;
    }

    /**
     * 添加disposable
     */
    protected boolean addDisposable(Disposable disposable) {
        return getDisposable().add(disposable);
    }

    /**
     * 移除disposable
     */
    protected boolean removeDisposable(Disposable disposable) {
        if (mCompositeDisposable != null) {
            return mCompositeDisposable.remove(disposable);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the framework from finishing the activity itself, so back()
        // alone decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;// 返回true拦截掉事件
        }
        return super.onKeyDown(keyCode, event);
    }

}
