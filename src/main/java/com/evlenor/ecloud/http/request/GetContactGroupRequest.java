/*
 * Fetches the contact groups for a user with OkHttp by posting a signed JSON body. The raw
 * response text goes to an optional callback only when its status field is "0". Failures, empty
 * bodies and other statuses never reach the callback; only the first two are written to DBLog.
 */
package com.evlenor.ecloud.http.request;

import android.text.TextUtils;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContactGroupRequest {
	/**
	 * Fire-and-forget form: the response is fetched, but no callback receives it.
	 */
	public static void getContactGroup(String userid) {
		getContactGroup(userid, null);
	}

	public static void getContactGroup(String userid, Callback<String> callback) {
		LogHelper.test("SetContactGroupRequest---setContactGroup----userid=" + userid);

		// An id that ValidUtils rejects ends the call with no request and no callback.
		if (!ValidUtils.isValid(userid)) {
			return;
		}
		// t is epoch seconds as text. The mdkey is the MD5 of userid, t and a fixed suffix, so for
		// userid "7" and t "100" the digest input starts with "7100".
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		final Map<String, String> params = new HashMap<>();
		params.put("userid", userid);
		params.put("terminal", "1");
		params.put("lastsynctime", "0");
		params.put("t", t);
		params.put("mdkey", Md5.md5(userid + t  + "MD5_SALT_PLACEHOLDER"));

		// A new client with 100-second connect and read timeouts is built on every call.
		OkHttpClient okHttpclient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS)
				.readTimeout(100, TimeUnit.SECONDS).build();
		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		// Gson serializes the map as a flat JSON object of string values, lastsynctime fixed at
		// "0".
		RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(params));
		Request requestPostFile = new Request.Builder().url(Api.SUNAC_GET_CONTACT_GROUP).post(requestBody).build();
		LogHelper.test("SetContactGroupRequest---setContactGroup----" + "userid=" + userid
				 + ",lastsynctime=0");
		
		// OkHttp runs these callbacks on a background thread, so the callback is invoked off the
		// main thread.
		okHttpclient.newCall(requestPostFile).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogHelper.test("SetContactGroupRequest----okHttpclient------onFailure");
				DBLog.writeLoseMesage("SetContactGroupRequest----okHttpclient------onFailure,params=" + new Gson().toJson(params));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// string() reads the whole body and closes it, so it can be read only once.
					String result = response.body().string();
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.optString("status");

						// optString yields an empty string when status is missing, so a missing
						// status counts as failure. A non-"0" status is dropped without logging.
						if (ValidUtils.isValid(status) && "0".equals(status)) {
							if (callback != null) {
								callback.callback(result);
							}
						}
					} else {
						DBLog.writeLoseMesage("SetContactGroupRequest----okHttpclient------onFailure,params=" + new Gson().toJson(params)+",result="+ result);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
