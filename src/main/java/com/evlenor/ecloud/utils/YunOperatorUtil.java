/*
 * Talks to the cloud-file service at the CLOUD_FILE_MIDDLE host with blocking OkHttp calls, and
 * keeps the service token in the yun_operator preferences. getYunToken trades an authorization
 * code for a token and stores it. The upload and preview calls read that stored token and send an
 * empty one when none is saved. yunOauth opens the authorization page and always reports
 * FAIL_NEED_OAUTH. Upload outcomes reach the listener given at construction, while getYunToken and
 * getPreviewYunUrl return their results.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.HostType;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云盘操作：用授权码换取令牌、把聊天附件存到云盘、取云文件的预览地址。
 * 这些方法都是同步网络请求，调用者在自己的线程里调用；结果通过 YunOperatorListener 回调。
 */
public class YunOperatorUtil {
	/** 失败原因：需要先授权（已打开授权页面） */
	public static final int FAIL_NEED_OAUTH = 3;
	/** 失败原因：文件不存在 */
	public static final int FAIL_NO_FILE = 1;
	/** 失败原因：网络或服务错误 */
	public static final int FAIL_SERVER = 2;

	private static final String SP_NAME = "yun_operator";
	private static final String KEY_TOKEN = "yun_token";

	private final YunOperatorListener listener;
	/**
	 * One client per instance, with a 15-second connect timeout and a 60-second read timeout that
	 * also bounds the wait for an upload's reply.
	 */
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

	public interface YunOperatorListener {
		void onOperatorSuccess(Map<String, String> results);

		void onOperatorFail(int type);
	}

	public YunOperatorUtil(YunOperatorListener listener) {
		this.listener = listener;
	}

	/**
	 * Each endpoint path is appended directly, so the host string must end with '/' for paths such
	 * as cloud/oauth to join correctly.
	 */
	private static String host() {
		return Api.getHost(HostType.CLOUD_FILE_MIDDLE);
	}

	/**
	 * Returns null when no token was ever saved; callers send that as an empty token parameter.
	 */
	private static String savedToken(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
	}

	/**
	 * 用授权码换取云盘令牌并保存；授权码为空时返回已保存的令牌
	 */
	public String getYunToken(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			return savedToken(context);
		}
		try {
			RequestBody body = new FormBody.Builder().add("code", code).build();
			Request request = new Request.Builder().url(host() + "cloud/getClientParam").post(body).build();
			// try-with-resources closes the response and its body on every path, including the
			// early null return.
			try (Response response = client.newCall(request).execute()) {
				if (!response.isSuccessful() || response.body() == null) {
					return null;
				}
				// A missing token key gives null. An empty token is returned but not saved, so any
				// previously stored token stays.
				String token = new JSONObject(response.body().string()).optString("token", null);
				if (!TextUtils.isEmpty(token)) {
					// commit writes synchronously, so the token is stored before this method
					// returns.
					context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
				}
				return token;
			}
		} catch (Exception e) {
			LogHelper.e("getYunToken " + e);
			return null;
		}
	}

	/**
	 * 没有令牌时打开云盘授权页面；授权完成后页面以广播 com.evlenor.ecloud.im.yuncode 带回授权码
	 */
	public void yunOauth(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(host() + "cloud/oauth"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LogHelper.e("yunOauth " + e);
		}
		// Sent whether or not startActivity succeeded, so the listener always hears back once.
		listener.onOperatorFail(FAIL_NEED_OAUTH);
	}

	/**
	 * 把聊天附件存到云盘：params 含 filename、attachment（本地路径）、id、fileurl
	 */
	public void saveFileToCloud(Context context, Map<String, String> params) {
		upLoadFileToYun(context, params);
	}

	public void upLoadFileToYun(Context context, Map<String, String> params) {
		String path = params.get("attachment");
		// An empty path or a file that does not exist reports FAIL_NO_FILE before any network
		// call.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			listener.onOperatorFail(FAIL_NO_FILE);
			return;
		}
		String token = savedToken(context);
		File file = new File(path);
		// The upload name is the filename parameter when it is non-empty, else the local file's
		// own name; e.g. attachment /x/abc.tmp with no filename uploads as abc.tmp.
		String name = TextUtils.isEmpty(params.get("filename")) ? file.getName() : params.get("filename");
		try {
			// The whole file goes in one multipart form along with the token and the name; the
			// file part is sent as application/octet-stream.
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("token", token == null ? "" : token)
					.addFormDataPart("filename", name)
					.addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
					.build();
			Request request = new Request.Builder().url(host() + "cloud/file/uploadByBlock").post(body).build();
			try (Response response = client.newCall(request).execute()) {
				String fileId = null;
				if (response.isSuccessful() && response.body() != null) {
					fileId = new JSONObject(response.body().string()).optString("file_id", null);
				}
				// A non-2xx reply, a missing body or a missing file_id all give FAIL_SERVER; a
				// body that is not JSON throws and reaches the catch with the same code.
				if (TextUtils.isEmpty(fileId)) {
					listener.onOperatorFail(FAIL_SERVER);
				} else {
					// On success the result holds file_id, the caller's id (null if none was
					// given) and the name actually used.
					Map<String, String> results = new HashMap<String, String>();
					results.put("file_id", fileId);
					results.put("id", params.get("id"));
					results.put("filename", name);
					listener.onOperatorSuccess(results);
				}
			}
		} catch (Exception e) {
			LogHelper.e("upLoadFileToYun " + e);
			listener.onOperatorFail(FAIL_SERVER);
		}
	}

	/**
	 * 云文件的在线预览地址，取不到时返回 null
	 */
	public String getPreviewYunUrl(Context context, long fileId) {
		String token = savedToken(context);
		// The token is URL-encoded for the query; fileId is a long and needs no encoding. This
		// call is a GET.
		Request request = new Request.Builder().url(host() + "cloud/file/getFileInfo?file_id=" + fileId
				+ "&token=" + (token == null ? "" : Uri.encode(token))).build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful() || response.body() == null) {
				return null;
			}
			// Gives null when the reply lacks preview_url; network and JSON errors also give null.
			return new JSONObject(response.body().string()).optString("preview_url", null);
		} catch (Exception e) {
			LogHelper.e("getPreviewYunUrl " + e);
			return null;
		}
	}
}
