/*
 * Turns an HTTP response into its body text and, while a login token is held, checks that text for
 * a server signal to log out. When the body parses as a token object of type "0" with a message,
 * it broadcasts the message to login receivers, sends a logout request for the stored user id, and
 * hands subclasses an empty string instead of the body.
 */
package com.briroza.platform.framework.core.okhttp.callback;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.TokenBean;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        // The body can be read only once, so the text is kept here and is the value returned on
        // every path.
        String responseStr = response.body().string();
        Log.e("StringCallback", "responseStr:" + responseStr);
        try {

            // With no token held, the body passes through untouched.
            if (!StringUtils.empty(BaseApplication.Token)){
                TokenBean token = JSON.parseObject(responseStr, TokenBean.class);
                //logout
                if (token != null && token.getMessage() != null && token.getType() != null && "0".equalsIgnoreCase(token.getType())) {
                    Intent intent = new Intent("simple.login.receive");//创建Intent对象
                    intent.putExtra("body", token.getMessage());
                    intent.putExtra("type", "500");
                    BaseApplication.getInstance().sendBroadcast(intent);
                    logoutWithUserId();
                    // Subclasses see an empty string in place of the logout message.
                    responseStr = "";
                }
            }
        } catch (Exception e) {
            // A body that does not parse as a JSON object lands here and is returned as read.
            e.printStackTrace();
        }
        return responseStr;
    }

    /**
     * Sends a GET to the logout endpoint and does not wait on it; the reply is only logged and
     * parsed to null.
     */
    private void logoutWithUserId() {
        OkHttpUtils
                .get()
                .url(CommConstants.URL_STUDIO + "logout?userId=" + MFSPHelper.getString("userId"))
                .build()
                .execute(new Callback() {

                    @Override
                    public void onResponse(Object response) throws JSONException {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        Log.d("logout", "onResponse: " + response);
                        return null;
                    }
                });
    }
}
