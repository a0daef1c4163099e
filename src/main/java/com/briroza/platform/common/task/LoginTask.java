/*
 * Signs in to the EOP server with a JSON POST and reports the outcome only through broadcasts.
 * loginEOPServer sends the credentials and the callback classifies the reply. On success, doResult
 * stores the session in CommConstants, the login config and shared preferences. finish then
 * broadcasts the result code, starts the IM login and broadcasts the second action. Each instance
 * handles one attempt with its stored name and password.
 */
package com.briroza.platform.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.helper.CommonHelper;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.utils.Json2ObjUtils;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.Obj2JsonUtils;
import com.evlenor.ecloud.manager.IMManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录EOP服务器，结果以广播action.login.done（result、message）通知；
 * 成功后登录IM，并发出action.orgunition.done进入主界面
 */
public class LoginTask {
    /** 登录成功 */
    public static final int RESULT_OK = 0;
    /** 网络异常或返回无法解析 */
    public static final int RESULT_NET_ERROR = 4;
    /** 服务器出错 */
    public static final int RESULT_SERVER_ERROR = 5;
    /** 用户名或密码错误等，服务器拒绝 */
    public static final int RESULT_REFUSED = 6;

    /**
     * Used for the device id, the preferences helper, broadcasts and IM; when it is an Activity,
     * its class also becomes the IM launch target.
     */
    private Context context;
    private String name;
    /**
     * Sent in the request and, after success, saved into the login config and preferences, then
     * reused for the IM login.
     */
    private String password;

    public LoginTask(Context context, String name, String password) {
        this.context = context;
        this.name = name;
        this.password = password;
    }

    public void loginEOPServer(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", name);
        params.put("password", password);
        params.put("deviceType", "2");
        params.put("device", MFHelper.getDeviceId(context));
        OkHttpUtils.postString()
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url(url)
                .content(Obj2JsonUtils.map2json(params))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        String message = null;
                        int result = RESULT_NET_ERROR;
                        try {
                            // 服务器出错时返回的内容在异常信息中
                            message = new JSONObject(e.getMessage()).optString("message");
                            result = RESULT_SERVER_ERROR;
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                        finish(result, message);
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                        Log.d("LoginTask", "login: response received");
                        JSONObject result;
                        try {
                            result = new JSONObject(response);
                        } catch (JSONException e) {
                            finish(RESULT_NET_ERROR, null);
                            return;
                        }
                        finish(doResult(result), result.optString("message"));
                    }
                });
    }

    /**
     * 处理登录结果：0成功，6服务器拒绝，4解析失败
     */
    private int doResult(JSONObject result) {
        if (!result.optBoolean("ok")) {
            return RESULT_REFUSED;
        }
        try {
            if (result.has("value")) {
                MFSPHelper.setString("ticket", result.getString("value"));
            }
            UserInfo info = Json2ObjUtils.getUserInfoFromJson(result.getString("objValue"));
            CommonHelper tools = new CommonHelper(context);
            CommConstants.loginConfig.setmUserInfo(info);
            // 关注的人随登录信息一起返回
            CommConstants.GET_ATTENTION_FINISH = true;
            CommConstants.loginConfig.setPassword(password);
            tools.saveLoginConfig(CommConstants.loginConfig);
            BaseApplication.Token = info.getOpenFireToken();
            MFSPHelper.setString("password", password);
            MFSPHelper.setBoolean("isLogout", false);
            MFSPHelper.setBoolean("isFirstStart", false);
            MFSPHelper.setBoolean("isAutoLogin", true);
            CommConstants.IS_LOGIN_EOP_SERVER = true;
            return RESULT_OK;
        } catch (Exception e) {
            CommConstants.IS_LOGIN_EOP_SERVER = false;
            e.printStackTrace();
            return RESULT_NET_ERROR;
        }
    }

    /**
     * Clears CommConstants.isLogin for every outcome. Receivers see the login.done broadcast
     * before the IM login starts and before the second action is sent.
     */
    private void finish(int result, String message) {
        CommConstants.isLogin = false;
        Intent intent = new Intent("action.login.done");
        intent.putExtra("result", result);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
        if (result == RESULT_OK) {
            loginIM();
            context.sendBroadcast(new Intent("action.orgunition.done"));
        }
    }

    /** 用EOP账号登录IM，登录结果回到当前界面 */
    private void loginIM() {
        // Reads the user saved by doResult, so it is valid only after RESULT_OK; the launch class
        // is null when the context is not an Activity.
        IMManager imManager = IMManager.getInstance();
        if (context instanceof Activity) {
            imManager.setActivity((Activity) context);
        }
        Class<? extends Activity> launch = context instanceof Activity ? ((Activity) context).getClass() : null;
        imManager.initIMManager(context.getApplicationContext(), CommConstants.loginConfig.getmUserInfo().getEmpAdname(), password, launch);
    }
}
