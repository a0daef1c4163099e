/*
 * Turns a scanned QR code's JSON text into a scan-login request and submits it. The request
 * carries the code's uuid and the current user's name, login name, password and user id. Text that
 * cannot be parsed, or that lacks a uuid, shows a toast and is logged instead. The outcome of the
 * submission is only logged, through L and DBLog, and nothing is returned to the caller.
 */
package com.evlenor.ecloud.service.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.ScanLoginRequest;
import com.evlenor.ecloud.model.ScanLoginMode;
import com.evlenor.ecloud.utils.DBLog;
import com.nostra13.universalimageloader.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：二维码 数据 提交
 */

public class ScanCode {
	public static void submit(Context context, String resultString) {
		ScanLoginMode scanLoginMode = null;

		// Null or empty scan text is ignored, with neither a toast nor a log entry.
		if (!TextUtils.isEmpty(resultString)) {
			try {
				JSONObject jo = new JSONObject(resultString);
				scanLoginMode = new ScanLoginMode();
				scanLoginMode.setSyscode("ybyy_dsm");
				scanLoginMode.setMobileClient("1");
				scanLoginMode.setUuid(jo.getString("uuid"));
				scanLoginMode.setName(ECloudApp.i().getLoginInfo().getUsername());
				scanLoginMode.setUsercode(ECloudApp.i().getLoginInfo().getLoginName());
				scanLoginMode.setLogo("");
				scanLoginMode.setPassword(ECloudApp.i().getLoginInfo().getLoginPassword());
				scanLoginMode.setType(1);
				SharedPreferences mPreferences;
				mPreferences = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
				// The user id stored in the preferences named by the packagename resource wins,
				// and the login info's id is used only when no id is stored there.
				int userid = mPreferences.getInt("userid", ECloudApp.i().getLoginInfo().getUserid());
				scanLoginMode.setUserid(userid);
			} catch (JSONException e) {
				// Any JSON failure, such as text that is not an object or has no uuid, falls
				// through to the unrecognised-code toast below.
				scanLoginMode = null;
			}
			if (scanLoginMode != null) {
				scanLogin(scanLoginMode);
			} else {
				Toast.makeText(context, "不能识别的二维码！", Toast.LENGTH_SHORT).show();
				DBLog.writeLoseMesage("不能识别的二维码！");
			}
		}

	}

	/**
	 * Success and error are both recorded through DBLog.
	 */
	private static void scanLogin(ScanLoginMode scanLoginMode) {
		ScanLoginRequest.getInstance().login(scanLoginMode, new ScanLoginRequest.ScanLoginRequestListener() {

			@Override
			public void onSuccess() {
				L.e("scanCodeSumbit success!");
				DBLog.writeLoseMesage("scanCodeSumbit success!");
			}

			@Override
			public void onError(String error) {
				L.e("scanCodeSumbit: " + error);
				DBLog.writeLoseMesage("scanCodeSumbit: " + error);
			}
		});
	}
}
