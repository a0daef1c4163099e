/*
 * Uploads a user's common-group list. The caller's JSON is merged with userid, terminal, a seconds
 * timestamp and an MD5 signature, posted to the contact-group URL in Api, and the outcome is
 * reported through the callback. The callback receives null when the userid is invalid, the input
 * does not parse, the call fails, the reply is empty or unreadable. Otherwise it receives the
 * reply's status field, or an empty string when that field is missing.
 */
package com.evlenor.ecloud.http.request;

import android.text.TextUtils;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传常用群组（group/upsyncgroup），回调返回服务器的 status，失败时为 null
 */
public class SetContactGroupRequest {
	public static void setContactGroup(String userid, String data, final Callback<String> callback) {
		LogHelper.test("SetContactGroupRequest---setContactGroup----userid=" + userid + ",data=" + data);

		if (!ValidUtils.isValid(userid)) {
			if (callback != null) {
				callback.callback(null);
			}
			return;
		}
		// Whole seconds since the epoch; for example, 1234567890123 ms becomes "1234567890". The
		// same string goes into t and into the signature, so the two must stay in step.
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		final JSONObject params;
		try {
			// A null or empty data becomes an empty object. The four fields are put after parsing,
			// so they overwrite any keys of the same name in data.
			params = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);
			params.put("userid", userid);
			params.put("terminal", "1");
			params.put("t", t);
			// mdkey is the MD5 of userid, then t, then a fixed suffix, concatenated in that order;
			// changing the order or the suffix changes the signature.
			params.put("mdkey", Md5.md5(userid + t + "MD5_SALT_PLACEHOLDER"));
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.callback(null);
			}
			return;
		}

		// A new client with 100-second connect and read timeouts is built on every call.
		OkHttpClient okHttpclient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS)
				.readTimeout(100, TimeUnit.SECONDS).build();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, params.toString());
		Request requestPostFile = new Request.Builder().url(Api.SUNAC_SET_CONTACT_GROUP).post(requestBody).build();

		okHttpclient.newCall(requestPostFile).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogHelper.test("SetContactGroupRequest----okHttpclient------onFailure");
				DBLog.writeLoseMesage("SetContactGroupRequest----okHttpclient------onFailure,params=" + params);
				if (callback != null) {
					callback.callback(null);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String status = null;
				try {
					// string() consumes the body. The HTTP code is not checked, so an error reply
					// is parsed the same way as a success.
					String result = response.body().string();
					LogHelper.test("SetContactGroupRequest---okHttpclient------response.body()=" + result);
					if (!TextUtils.isEmpty(result)) {
						status = new JSONObject(result).optString("status");
					} else {
						DBLog.writeLoseMesage("SetContactGroupRequest----okHttpclient------onFailure,params=" + params + ",result=" + result);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
				// Called once per request, on OkHttp's background thread rather than the main
				// thread.
				if (callback != null) {
					callback.callback(status);
				}
			}
		});
	}
}
