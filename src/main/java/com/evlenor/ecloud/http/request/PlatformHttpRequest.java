/*
 * Authenticates the signed-in user against the platform service and stores the returned token and
 * secret in RequestFactory. It resolves a user code from the login info, or from SharedPreferences
 * when that code is empty. It then sends RequestFactory's auth request through Net.enqueue as a
 * String. The call is fire-and-forget: it returns nothing and only logs failures.
 */
package com.evlenor.ecloud.http.request;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * 获取平台验签需要的信息
 */
public class PlatformHttpRequest {


    /**
     * 公众号鉴权
     */
    public static void platformAuth() {
        LogHelper.test("公众号鉴权----platformAutht");
        LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
        // Without login info the method only logs and returns, so no token is requested.
        if (loginInfo == null) {
            DBLog.writeLoseMesage("公众号鉴权get white get login info is null.");
            LogHelper.test("公众号鉴权 get white get login info is null.");
            return;
        }
        int userid = loginInfo.getUserid();
        String usercode = loginInfo.getUsercode();
        if (TextUtils.isEmpty(usercode)) {
            // Reads the preferences file named by the packagename resource; the login name is the
            // default when "login_user_code" is absent.
            SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
            usercode = mPrefs.getString("login_user_code", ECloudApp.i().getLoginInfo().getLoginName());
        }
        LogHelper.test("公众号鉴权---platformAuth: " + userid + "---" + usercode);
        // The one-element array lets the lambdas reach the Disposable, which is only assigned
        // after subscribe returns.
        final Disposable[] disposables = new Disposable[1];

        disposables[0] = Net.enqueue(RequestFactory.authPlatformRequest(usercode), String.class)
                .subscribe(response -> {
                    if (ValidUtils.isValid(response)) {
                        // A malformed body throws JSONException here, which RxJava's lambda
                        // observer routes to the error handler below.
                        JSONObject jsonObject = new JSONObject(response);
                        LogHelper.test("公众号鉴权--platformAuth test===>>鉴权成功");
                        // optString yields "" for missing keys, so an incomplete reply stores
                        // empty token or secret values.
                        String token = jsonObject.optString("token");
                        String secret = jsonObject.optString("secret");
                        RequestFactory.setPlatformToken(token);
                        RequestFactory.setPlatformSecret(secret);
                    }

                }, e -> {
                    e.printStackTrace();
                    try {
                        LogHelper.test("公众号鉴权--platformAuth test===>>鉴权失败"+e.getMessage());

                    }catch (Exception es){
                        es.printStackTrace();
                    }

                    // Null check covers an error arriving before subscribe has returned and filled
                    // the array.
                    if (disposables[0] != null) {
                        disposables[0].dispose();
                    }
                });

    }

}
