/*
 * Looks up a user's display name by numeric user id, asynchronously, with a cache and duplicate
 * suppression. It first checks the name cache on ECloudApp and returns the name at once if found.
 * Otherwise it marks the id as in flight in a shared concurrent map and posts to the user-info
 * endpoint. It parses empCname, empAdname and delflg from the JSON reply. On success it stores the
 * name back in the app cache and saves a UserInfo through OrganizationDAO. Callbacks for network
 * results run on OkHttp's background thread, and they get the name or "" on any failure.
 */
package com.evlenor.ecloud.http.request;

import android.text.TextUtils;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest {

    /**
     * User ids with a request in flight, each mapped to itself. Failure paths remove the entry so
     * a later call can retry; a successful lookup leaves it in place.
     */
    private static Map<String, String> userInfoRequest = new ConcurrentHashMap<String, String>();

    /**
     * 取到姓名时回调（取不到时为空串）
     */
    public interface UserInforequestCallback extends Callback<String> {
        /**
         * Called with the resolved name, or with "" when the lookup fails.
         */
        void onUserInfoSuccess(String username);

        default void callback(String username) {
            onUserInfoSuccess(username);
        }
    }

    /**
     * callback() forwards to onUserInfoSuccess, so within getUserInfo a failure also arrives there
     * as "" rather than through onUserInfoFailure.
     */
    public interface OnUserInfoRequestListener extends Callback<String> {
        void onUserInfoSuccess(String username);

        void onUserInfoFailure(Exception error);

        default void callback(String username) {
            onUserInfoSuccess(username);
        }
    }

    /**
     * Fire-and-forget form: it only fills the name cache and the stored UserInfo.
     */
    public static void getUserInfo(final String userid) {
        getUserInfo(userid, null);
    }

    public static void getUserInfo(final String userid, final Callback<String> callback) {
        getUserInfo(userid, null, callback);
    }

    /**
     * An invalid userid returns without calling the callback. userid must parse as an int, or
     * Integer.valueOf throws NumberFormatException.
     */
    private static void getUserInfo(final String userid, TextView textView, final Callback<String> callback) {
        if (!ValidUtils.isValid(userid)) {
            return;
        }
        String tempName = ECloudApp.i().getSunacUsername(Integer.valueOf(userid));
        // On a cache hit the callback runs synchronously on the caller's thread, and no request is
        // made.
        if (ValidUtils.isValid(tempName)) {
            if (ValidUtils.isValid(callback)) {
                callback.callback(tempName);
            }
            return;
        } else {
            // putIfAbsent is atomic, so only the first caller for an id sends a request. A
            // concurrent second call returns here without its callback ever being invoked.
            if (userInfoRequest.putIfAbsent(userid, userid) != null) {
                return;
            }
            // The body is empty; the user id travels in the URL through String.format.
            final RequestBody requestBody = new FormBody.Builder()
                    .build();
            // A new client with 10-second connect and read timeouts is built for each lookup.
            final OkHttpClient okHttpclient =new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            Request requestPostFile = new Request.Builder()
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("token", "API_TOKEN_PLACEHOLDER")
                    .url(String.format(Api.SUNAC_GET_USERINFO, userid)).post(requestBody).build();

            // enqueue returns at once; the callbacks below run later on a background thread.
            okHttpclient.newCall(requestPostFile).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.test("okHttpclient------onFailure");
                    DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=" + userid);
                    if (userInfoRequest.containsKey(userid)) {
                        userInfoRequest.remove(userid);
                    }
                    if (ValidUtils.isValid(callback)) {
                        callback.callback("");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result;
                    try {
                        result = response.body().string();
                        String empCname = null;
                        String empAdname = null;
                        String delflg = null;
                        // An empty body skips parsing and is treated as a failed lookup.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultJson = new JSONObject(result);
                            // optString yields "" for an absent key, so a missing empCname fails
                            // the validity check below.
                            empCname = resultJson.optString("empCname");
                            empAdname = resultJson.optString("empAdname");
                            delflg = resultJson.optString("delflg");
                            LogHelper.test("okHttpclient----UserInfoRequest--empCname=" + empCname
                                            + ",empAdname=" + empAdname
                                            + ",delflg=" + delflg);
                            // Success: the name is cached, the user is saved and the callback gets
                            // the name. The early return skips the "" callback at the end.
                            if (ValidUtils.isValid(empCname)) {
                                ECloudApp.i().setSunacUsername(Integer.valueOf(userid), empCname);
                                UserInfo userInfo = new UserInfo();
                                userInfo.setUserName(empCname);
                                userInfo.setUserCode(empAdname);
                                userInfo.setUserId(Integer.valueOf(userid));
                                userInfo.setDelflg(delflg);
                                OrganizationDAO.getInstance().saveUserInfo(userInfo);
                                if (ValidUtils.isValid(callback)) {
                                    callback.callback(empCname);
                                }
                                return;
                            } else {
                                if (userInfoRequest.containsKey(userid)) {
                                    userInfoRequest.remove(userid);
                                }
                                DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=" + userid + ",result=" + result);
                            }
                        } else {
                            if (userInfoRequest.containsKey(userid)) {
                                userInfoRequest.remove(userid);
                            }
                            DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=" + userid + ",result=" + result);
                        }
                    } catch (IOException e){
                        if (userInfoRequest.containsKey(userid)) {
                            userInfoRequest.remove(userid);
                        }
                        DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=" + userid + ",IOException");
                        e.printStackTrace();
                    } catch (JSONException e){
                        if (userInfoRequest.containsKey(userid)) {
                            userInfoRequest.remove(userid);
                        }
                        DBLog.writeLoseMesage("UserInfoRequest--获取用户姓名失败--userid=" + userid + ",JSONException");
                        e.printStackTrace();
                    }
                    // Reached by every path except success, so any failure gives the callback "".
                    if (ValidUtils.isValid(callback)) {
                        if (userInfoRequest.containsKey(userid)) {
                            userInfoRequest.remove(userid);
                        }
                        callback.callback("");
                    }
                }
            });
        }
        return;
    }
}
