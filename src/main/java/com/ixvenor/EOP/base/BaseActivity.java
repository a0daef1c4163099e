/*
 * Base screen that the app's other activities extend. On create it restarts the app and stops
 * early when CommConstants.IS_RUNNING is false; otherwise it sets up the shared context, helper
 * and dialog singleton, joins the application's activity list and listens for mail-send
 * broadcasts. Each resume applies the stored skin to the title bar, clears the app's notifications
 * and can open gesture verification. A private token check re-posts the saved credentials when the
 * server rejects the token, and hands the reply to doResult, which updates the stored login
 * config. onDestroy undoes what onCreate set up.
 */
package com.ixvenor.EOP.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.LoginInfo;
import com.briroza.platform.common.helper.CommonHelper;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.common.utils.Json2ObjUtils;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.Obj2JsonUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.gesture.GestureVerifyActivity;
import com.sunac.EOP.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; it stays null when onCreate returns early to restart the app.
     */
    protected Context context = null;
    protected CommonHelper tools;
    protected DialogUtils progressDialogUtil;
    protected static int loginXmppFlag = 0;
    /**
     * Null when onCreate returned before registering, which is why onDestroy checks it before
     * unregistering.
     */
    private SendMailReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag is false, the restart runs before any field is assigned, so context,
        // tools, progressDialogUtil and receiver all stay null.
        if (!CommConstants.IS_RUNNING) {
            EOPApplication.restartApp(getApplicationContext());
            return;
        }
        context = this;
        tools = new CommonHelper(context);
        progressDialogUtil = DialogUtils.getInstants();
        // Registers this screen with the application; onBackPressed removes it again through
        // popActivity.
        EOPApplication.addActivity(this);

        //注册邮件发送广播
        IntentFilter filter = new IntentFilter();
        // These two actions are the only ones SendMailReceiver reacts to.
        filter.addAction("action.send.mail.success");
        filter.addAction("action.send.mail.failed");
        receiver = new SendMailReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back is passed only to EOPApplication.popActivity, and the framework's default back
        // handling is not invoked here.
        EOPApplication.popActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onResume() {
        super.onResume();
        //更改标题背景
        if (!"default".equals(MFSPHelper.getString("skinType"))){
            // The lookup returns null on layouts without the shared title bar, so only screens
            // that have it are skinned.
            RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.common_top_layout);
            if(top_layout != null){
                String skinType = MFSPHelper.getString("skinType");
                // The image path is <app-private "theme" dir>/<skinType>/top_bg.png, and the File
                // is turned into that path by string concatenation.
                File dir = getDir("theme", Context.MODE_PRIVATE);
                File skin = new File(dir, skinType);
                BitmapDrawable top_bg = new BitmapDrawable(getResources(), skin + "/top_bg.png");
                top_layout.setBackground(top_bg);
            }
        }
        // The running check is repeated on every resume, so a screen brought back after the app
        // state was lost also restarts the app.
        if (!CommConstants.IS_RUNNING) {
            EOPApplication.restartApp(getApplicationContext());
            return;
        }
        try {
            NotificationManager notiManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification this app has posted is cleared whenever any screen built on this
            // class comes to the foreground.
            notiManager.cancelAll();
            String gesture = MFSPHelper.getString("GestureCode");
            long time = MFSPHelper.getLong("currentTime");
            // Verification opens only when a gesture code is stored, more than 5000 ms have passed
            // since the stored currentTime, and the gesture has not been accepted yet; for
            // example, time=100000 and now=106000 gives 6000 > 5000, so the lock screen starts.
            if (StringUtils.notEmpty(gesture) && ((System.currentTimeMillis() - time > 5000)) && !CommConstants.isGestureOK) {
                startActivity(new Intent(context, GestureVerifyActivity.class).putExtra("type", GestureVerifyActivity.GestureTypeVerify));
            }
        } catch (Exception e) {
            // Any failure here, such as a missing notification service, is only printed, so the
            // resume still completes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one and not the
        // one that first created the activity.
        setIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate returned early, hence the check.
        if (progressDialogUtil != null) {
            progressDialogUtil.dismiss();
        }
        if(receiver != null){
            // Unregistered before super.onDestroy; skipping this call when receiver is null avoids
            // unregistering a receiver that was never registered.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public Context getContext() {
        return context;
    }

    /**
     * A GET to the token-check URL sends EOPApplication.Token as a header, and the reply body is
     * read as a string. Only when its "ok" is false are the saved username and password posted as
     * JSON to the login-verify URL, and that reply goes to doResult. Network errors on either
     * request are only printed.
     */
    private void login() {
        OkHttpUtils
                .get()
                .url(CommConstants.URL_CHECK_TOKEN)
                .addHeader("token",EOPApplication.Token)
                .build()
                .execute(new com.briroza.platform.framework.core.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response) throws JSONException {
                        if(response != null) {
                            JSONObject jsonObjects = new JSONObject(response.toString());
                            boolean flag = jsonObjects.getBoolean("ok");
                            if(!flag){
                                CommonHelper mTools = new CommonHelper(BaseActivity.this.context);
                                // The credentials come from the login config saved by
                                // CommonHelper, the same config that doResult writes back.
                                LoginInfo mLoginInfo = mTools.getLoginConfig();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", mLoginInfo.getmUserInfo().getEmpAdname());
                                params.put("password", mLoginInfo.getPassword());
                                params.put("deviceType", "2");
                                params.put("device", MFHelper.getDeviceId(BaseActivity.this.context));
                                OkHttpUtils
                                        .postString()
                                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                        .url(CommConstants.URL_LOGIN_VERIFY)
                                        .content(Obj2JsonUtils.map2json(params))
                                        .build()
                                        .execute(new com.briroza.platform.framework.core.okhttp.callback.Callback() {
                                            @Override
                                            public Object parseNetworkResponse(Response response) throws Exception {
                                                return response.body().string();
                                            }

                                            @Override
                                            public void onError(Call call, Exception e) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Object response) throws JSONException{
                                                System.out.println("login: response received");
                                                JSONObject jsonObjects = new JSONObject(response.toString());
                                                doResult(jsonObjects); //处理登录结果
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    /**
     * The result starts as RESULT_NET_ERROR and stays that way for a null result or any exception,
     * such as a missing "objValue"; an exception also sets IS_LOGIN_EOP_SERVER to false. "ok"
     * false gives RESULT_REFUSED before anything is stored, and a full success stores the ticket,
     * user info and token, then gives RESULT_OK.
     */
    private Integer doResult(JSONObject result) {
        Integer code = LoginTask.RESULT_NET_ERROR;
        if (result != null) {
            try {
                Boolean successful = result.getBoolean("ok");
                if (!successful) {
                    return LoginTask.RESULT_REFUSED;
                }
                // "value" is optional, and without it the previously stored ticket is kept.
                if (result.has("value")) {
                    String ticket = result.getString("value");
                    MFSPHelper.setString("ticket", ticket);
                }
                UserInfo info = Json2ObjUtils.getUserInfoFromJson(result.getString("objValue"));
                 // 更新存储登陆信息
                CommonHelper tools = new CommonHelper(context);
                // The shared in-memory config is updated first, so the copy that gets saved and
                // the one other screens read stay the same.
                CommConstants.loginConfig.setmUserInfo(info);
                tools.saveLoginConfig(CommConstants.loginConfig);
                BaseApplication.Token = info.getOpenFireToken();
                code = LoginTask.RESULT_OK;
            } catch (Exception e) {
                CommConstants.IS_LOGIN_EOP_SERVER = false;
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * 邮件发送广播
     */
    private class SendMailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two registered ones fall through without a toast.
            switch (intent.getAction()) {
                case "action.send.mail.success":
                    ToastUtils.showToast(context, R.string.mail_send_success);
                    break;
                case "action.send.mail.failed":
                    ToastUtils.showToast(context, R.string.mail_send_failed);
                    break;
            }
        }
    }
}
