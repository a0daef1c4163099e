/*
 * Fetches the platform chat list by posting an empty form to Api.PLATFORM_LIST with a fresh OkHttp
 * client that has 30-second timeouts. A JSON reply whose "code" is 200 has its "data" array parsed
 * into PlatformChatBean objects and passed to the callback. Every other outcome passes null. The
 * callback runs on OkHttp's background thread.
 */
package com.evlenor.ecloud.http.request;

import android.text.TextUtils;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.bean.PlatformChatBean;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformRequest {
    public static void getPlatformList( final Callback<ArrayList<PlatformChatBean>> callback) {
        // The endpoint is called with no parameters, so the form body is empty.
        RequestBody requestBody = new FormBody.Builder().build(); //创建表单请求体
        OkHttpClient okHttpclient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();//创建OkHttpClient对象
        // Content-Type is set explicitly on the request rather than taken from the body.
        Request requestPostFile = new Request.Builder()
                .addHeader("Content-Type", "multipart/form-data")
                .url(Api.PLATFORM_LIST)
                .post(requestBody)
                .build();
        okHttpclient.newCall(requestPostFile).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or timeout failures hand null to the callback before logging.
                callback.callback(null);
                LogHelper.test("PlatformRequest--getPlatformList----onFailure");
                DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        // optInt gives 0 when "code" is missing, so such replies count as
                        // failures.
                        if (resultJson.optInt("code") == 200) {
                            String dataStr=resultJson.optString("data");
                            // A missing "data" becomes "" from optString, and Gson returns null
                            // for empty input, so the callback then gets null.
                            ArrayList<PlatformChatBean> platformChatBeans=new Gson().fromJson(dataStr,new TypeToken<ArrayList<PlatformChatBean>>() {
                            }.getType());
                            callback.callback(platformChatBeans);
                            return;
                        }
                    }
                    // Reached for an empty body or any code other than 200.
                    callback.callback(null);
                } catch (IOException e) {
                    callback.callback(null);
                    e.printStackTrace();
                } catch (JSONException e) {
                    callback.callback(null);
                    e.printStackTrace();
                }
            }
        });
    }
}
