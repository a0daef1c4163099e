/*
 * Saves the logged-in user's push-notification setting for one app key to a remote notice-config
 * endpoint, then mirrors the server's reply locally. The two-argument overload delegates with no
 * Handler. The request body carries the app key, the user's AD name from the shared login config
 * and the alert flag, and is posted asynchronously with the login token. On an ok reply, the IM
 * app key's settings reconfigure the IM manager's alert flags, while any other key is stored as a
 * per-user boolean and reported through the optional Handler.
 */
package com.ixvenor.EOP.utils;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.evlenor.ecloud.manager.IMManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EopUtil {
    public static void savePushConfig(String appKey, boolean enableAlert) {
        savePushConfig(appKey, enableAlert, null);
    }

    public static void savePushConfig(String appKey, boolean enableAlert, final Handler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("appKey", appKey);
            // Requires a logged-in user, because the user info is dereferenced directly.
            params.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
            params.put("enableAlert", enableAlert);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/p/api/message/notice-config/save", params.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject respJson = new JSONObject(response);
                // Replies without ok set to true are ignored, as are network errors, so the
                // Handler then gets no message.
                if (respJson.optBoolean("ok")) {
                    PushSettingMo pushSettings = PushSettingMo.objectFromData(respJson.optString("objValue"));
                    if ("eoop-im-appkey".equals(pushSettings.getAppKey())) {
                        // The whole settings object is stored as JSON under the app key itself,
                        // not per user.
                        MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(pushSettings));
                        IMManager.getInstance().setOnlineStatus(pushSettings.isEnableAlert());
                        IMManager.getInstance().setOfflineStatus(pushSettings.isDoNotice());
                        IMManager.getInstance().setOnlineViberateStatus(pushSettings.isDoVibration());
                        IMManager.getInstance().setOnlineSoundStatus(pushSettings.isDoTone());
                        IMManager.getInstance().nitifyNoticeStatusChange();
                    } else {
                        // The key is the app key followed by the AD name, e.g. app key K and user
                        // u1 give "Ku1".
                        MFSPHelper.setBoolean(pushSettings.getAppKey() + CommConstants.loginConfig.getmUserInfo().getEmpAdname(), pushSettings.isEnableAlert());
                        if (handler != null) {
                            // The message what is 0 when alerts are enabled and 1 when they are
                            // disabled.
                            if (pushSettings.isEnableAlert()) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }

                }
            }
        });
    }
}
