/*
 * Confirms or rejects a desktop login started by scanning a code, and once the desktop is logged
 * in, lets the user mute notifications, send a file or log the desktop out. onCreate reads the
 * scan uuid and logStatusType from the intent and saves a non-empty uuid to preferences so later
 * launches can recover it. logStatusType 0 shows the accept/cancel panel; any other value shows
 * the logged-in panel with icons matching the app's hide-all flag. Accept and cancel post a
 * ScanLoginMode through ScanLoginRequest and, on success, broadcast the computer-online action and
 * close. The OfficeLoginController is created in onCreate and destroyed in onDestroy.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.OfficeLoginController;
import com.evlenor.ecloud.http.request.ScanLoginRequest;
import com.evlenor.ecloud.model.ScanLoginMode;
import com.evlenor.ecloud.ui.OfficeLoginScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.UUID;

public class OfficeLoginActivity extends BaseActivity implements View.OnClickListener, OfficeLoginScreen {

    private Context mContext;
    /**
     * 登录
     */
    private final int SCANLOGIN = 0;
    /**
     * 取消登录
     */
    private final int SCANCANCEL = 1;
    private TextView bt_cancel;
    private Button bt_longin;
    private Button bt_logout;

    private String TAG = OfficeLoginActivity.class.getSimpleName();
    private OfficeLoginController controller;
    /**
     * The intent may supply null here; a null or empty uuid makes accept and cancel send nothing.
     */
    private String uuid = "";
    /**
     * 0 means a login still awaits confirmation; any other value means the desktop is already
     * logged in.
     */
    private int logStatusType = 0;

    private SharedPreferences mPrefs;

    private LinearLayout ll_layout;
    private LinearLayout ll_log_status; //登录状态
    private ImageView pc_login_big_iv; //大图标
    private FrameLayout fl_stop_notify; //通知
    private FrameLayout fl_send_file; //发送文件
    private ImageView bt_stop_notify;
    private ImageView bt_send_file; //发送文件图标
    private ImageView moblieStopNotifyIv; //通知提醒
    private TextView tv_login_msg; //通知消息text

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_login);

        mContext = getBaseContext();
        uuid = getIntent().getStringExtra("uuid");
        logStatusType = getIntent().getIntExtra("logStatusType", 0);
        // The preferences file is named by the package-name string resource; it keeps the scan
        // uuid across launches.
        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(uuid)) {
            // Only a non-empty uuid overwrites the stored one, so opening without a uuid keeps the
            // last scan's value.
            mPrefs.edit().putString("scanUuid", uuid).apply();
        }

        initView();
        initData();
    }

    private void initData() {
        controller = new OfficeLoginController(this, this);
        controller.initialize();
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.office_login_title);
        setBackButtonText(getResources().getString(R.string.close));
        hiddenBackButtonDrawLeft();

        hiddenFunctionButton();

        ll_layout = (LinearLayout) findViewById(R.id.login_ll);
        ll_log_status = (LinearLayout) findViewById(R.id.log_status_ll);
        fl_stop_notify = (FrameLayout) findViewById(R.id.stop_notify_fl);
        pc_login_big_iv = (ImageView) findViewById(R.id.pc_login_big_iv);
        moblieStopNotifyIv = (ImageView) findViewById(R.id.moblie_stop_notify_iv);

        fl_send_file = (FrameLayout) findViewById(R.id.send_file_fl);

        bt_longin = (Button) findViewById(R.id.login_button);
        tv_login_msg = (TextView) findViewById(R.id.tv_login_msg);
        bt_cancel = (TextView) findViewById(R.id.cancel_button);
        bt_stop_notify = (ImageView) findViewById(R.id.stop_notify_button);
        bt_send_file = (ImageView) findViewById(R.id.send_file_button);
        bt_logout = (Button) findViewById(R.id.logout_button);

        if (logStatusType == 0) {
            ll_layout.setVisibility(View.VISIBLE);
            ll_log_status.setVisibility(View.GONE);
            moblieStopNotifyIv.setVisibility(View.GONE);
        } else {
            ll_layout.setVisibility(View.GONE);
            ll_log_status.setVisibility(View.VISIBLE);
            // The status panel prefers the stored uuid, keeping the intent's value only when
            // nothing was saved.
            uuid = mPrefs.getString("scanUuid", uuid);
            tv_login_msg.setText(getResources().getString(R.string.pc_alredy_login));

            // The big icon and stop-notify button follow the hide-all flag; the mobile stop-notify
            // indicator is hidden in both branches.
            if (app.isHideAll()) {
                pc_login_big_iv.setImageResource(R.drawable.pc_login_mute_icon);
                bt_stop_notify.setImageResource(R.drawable.stop_notify_select_icon);
                moblieStopNotifyIv.setVisibility(View.GONE);
            } else {
                pc_login_big_iv.setImageResource(R.drawable.pc_login_icon);
                bt_stop_notify.setImageResource(R.drawable.stop_notify_normal_icon);
                moblieStopNotifyIv.setVisibility(View.GONE);
            }
        }

        initListener();
    }

    private void initListener() {
        bt_cancel.setOnClickListener(this);
        bt_longin.setOnClickListener(this);
        fl_stop_notify.setOnClickListener(this);
        fl_send_file.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.login_button) {
            scanCodeLoginRequest(SCANLOGIN);
        } else if (viewId == R.id.cancel_button) {
            scanCodeLoginRequest(SCANCANCEL);
        } else if (viewId == R.id.stop_notify_fl) {
            // Flips hide-all, saves it through the controller, redraws the icons the same way
            // initView does, then broadcasts the computer-online action.
            app.setHideAll(!app.isHideAll());
            controller.savePrefrence(app.isHideAll());

            if (app.isHideAll()) {
                pc_login_big_iv.setImageResource(R.drawable.pc_login_mute_icon);
                bt_stop_notify.setImageResource(R.drawable.stop_notify_select_icon);
                moblieStopNotifyIv.setVisibility(View.GONE);
            } else {
                pc_login_big_iv.setImageResource(R.drawable.pc_login_icon);
                bt_stop_notify.setImageResource(R.drawable.stop_notify_normal_icon);
                moblieStopNotifyIv.setVisibility(View.GONE);
            }
            Intent intent = new Intent("com.evlenor.ecloud.im.computer.online");
            sendBroadcast(intent);
        } else if (viewId == R.id.send_file_fl) {
            // Opens ChatActivity with fixed extras; the scan uuid is not passed along.
            Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
            chatIntent.putExtra("chattype", 0);
            chatIntent.putExtra("origin", 2);
            chatIntent.putExtra("chatid", "3");
            chatIntent.putExtra("value", "");
            startActivity(chatIntent);
        } else if (viewId == R.id.logout_button) {
            // Asks the controller to log the desktop out and closes without waiting for a result.
            controller.logoutComputer();
            finish();
        }
    }


    private void scanCodeLoginRequest(int type) {
        // With no uuid, nothing is sent and the screen stays open.
        if (!TextUtils.isEmpty(uuid)) {
            ScanLoginMode scanLoginMode = new ScanLoginMode();

            // SCANLOGIN maps to "Accept" and SCANCANCEL to "reject"; any other type leaves the
            // operation unset.
            if (type == SCANLOGIN) {
                scanLoginMode.setOprate("Accept");
            } else if (type == SCANCANCEL) {
                scanLoginMode.setOprate("reject");
            }
            scanLoginMode.setSyscode("ybyy_dsm");
            scanLoginMode.setMobileClient("1");

            scanLoginMode.setUuid(uuid);
            // The request carries the current login's name and password together with the uuid and
            // userid.
            scanLoginMode.setUsercode(app.getLoginInfo().getLoginName());
            scanLoginMode.setPassword(app.getLoginInfo().getLoginPassword());
            scanLoginMode.setType(2);
            scanLoginMode.setUserid(userid);

            ScanLoginRequest.getInstance().login(scanLoginMode, new ScanLoginRequest.ScanLoginRequestListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "login success");
                    Intent intent = new Intent("com.evlenor.ecloud.im.computer.online");
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onError(String error) {
                    DBLog.writeLoseMesage(TAG + "登录失败：" + error);
                    LogHelper.e(TAG, "login error: " + error);
                }
            });
        }
    }

    private String getRandomString() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }


    @Override
    public void submit() {
        // Shows a success toast and closes the screen.
        Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is always set here, because onCreate creates it unconditionally.
        controller.destroy();
    }
}
