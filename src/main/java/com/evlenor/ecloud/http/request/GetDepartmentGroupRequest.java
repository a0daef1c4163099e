/*
 * Sends a department-group query to the server and hands back a status code and a list of
 * QueryGroupBean through a Callback2. The method checks its two inputs and then builds a signed
 * JSON body. It posts the body with a fresh OkHttp client and parses the reply asynchronously. The
 * callback gets status 0 with a parsed list only when the server reports status 0 and a non-empty
 * "result". Every other path gets a null list. Apart from the invalid-input case, the callback
 * runs on OkHttp's background thread, not the caller's thread.
 */
package com.evlenor.ecloud.http.request;

import android.text.TextUtils;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.bean.QueryGroupBean;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentGroupRequest {
    public static void getDepartmentGroup(String userid, String groupids, final Callback2<Integer,ArrayList<QueryGroupBean>> callback) {
        LogHelper.test("GetDepartmentGroupRequest---getDepartmentGroup----userid=" + userid+",groupids="+groupids);
        DBLog.writeLoseMesage("GetDepartmentGroupRequest---getDepartmentGroup----userid=" + userid+",groupids="+groupids);

        // Invalid input skips the network entirely and answers at once on the calling thread with
        // status 1 and a null list.
        if (!ValidUtils.isValid(userid) || !ValidUtils.isValid(groupids)) {
           callback.callback(1, null);
           return;
        }
        // Unix time in seconds, used both as "t" and inside the signature so the server can
        // recompute mdkey from the same fields. For example, userid "7" and t "100" give MD5 of
        // "7100" followed by the fixed salt.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        final Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("groupid", groupids);
        params.put("terminal", "1");
        // The sync time is always sent as "0".
        params.put("lastsynctime", "0");
        params.put("t", t);
        params.put("mdkey", Md5.md5(userid + t + "YOUR_MDKEY_SALT"));

        // A new client is built for every call, with 100-second connect and read timeouts.
        OkHttpClient okHttpclient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();//创建OkHttpClient对象

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The parameter map is serialized by Gson into a flat JSON object and posted as the
        // request body.
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(params));

        Request requestPostFile = new Request.Builder()
                .url(Api.QUERY_DEPARTMENT_GROUP_TYPE)
                .post(requestBody)
                .build();
        LogHelper.test("GetDepartmentGroupRequest---setContactGroup----userid=" + userid+",lastsynctime=0");

        okHttpclient.newCall(requestPostFile).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.test("GetDepartmentGroupRequest----okHttpclient------onFailure");
                DBLog.writeLoseMesage("GetDepartmentGroupRequest----okHttpclient------onFailure,params=" + new Gson().toJson(params));
                callback.callback(1, null);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Starts at 1, so any path that never reads a server status reports failure.
                int status=1;
                try {
                    String result = response.body().string();
                    LogHelper.test("SetContactGroupRequest---okHttpclient------response.body()=" + result);

                    if (!TextUtils.isEmpty(result)) {

                        JSONObject resultJson = new JSONObject(result);
                        // optInt falls back to 1 when "status" is missing or not numeric.
                        status = resultJson.optInt("status", 1);

                        // A status of 0 with an empty "result" falls through to the final callback
                        // as status 0 with a null list.
                        if(status==0){
                            String resultStr=resultJson.optString("result");
                            if(ValidUtils.isValid(resultStr) ){
                                // TypeToken keeps the generic element type, so Gson builds
                                // QueryGroupBean objects rather than maps.
                                ArrayList<QueryGroupBean> queryGroupBeans=new Gson().fromJson(resultStr,new TypeToken<ArrayList<QueryGroupBean>>() {
                                }.getType());
                                callback.callback(status,queryGroupBeans);
                                return;
                            }
                        }
                    } else {
                        DBLog.writeLoseMesage("GetDepartmentGroupRequest----okHttpclient------onFailure,params=" +
                                new Gson().toJson(params)+",result="+result);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for an empty body, a non-zero status, an empty result, or a read or JSON
                // exception; the status is whatever was last parsed, or 1.
                callback.callback(status,null);
            }
        });
    }

}
