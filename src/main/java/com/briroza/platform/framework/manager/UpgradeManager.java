/*
 * Asks the server whether a newer app build exists and, when one does, shows a dialog that leads
 * to the caller's Callback. checkAPKVersion sends the device id and the current version name,
 * reads the reply, and then skips, reports an error, or calls showUpgradeDialog. The dialog's
 * buttons then call doUpgrade or onCancel. Forced updates offer a single update button, while
 * optional ones add an ignore button that reports the skipped version.
 */
package com.briroza.platform.framework.manager;

import android.content.Context;

import com.briroza.platform.common.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {

	/**
	 * Defaults isHandCheck to true.
	 */
	public static void checkAPKVersion(final Context context, String versionname,
									   final Callback callback){
		checkAPKVersion(context, versionname, true, callback);
	}

	public static void checkAPKVersion(final Context context, String versionname,
										final boolean isHandCheck,
								   final Callback callback){
		// deviceType is fixed at 2; the device id may be empty when phone info is not allowed.
		String url = CommConstants.URL_STUDIO + "getAppUpgradeInfo?device=" + MFHelper.getDeviceId(context) + "&deviceType=2&currentVersion=" + versionname;
		HttpManager.getJson(url,
				new StringCallback() {
					@Override
					public void onError(Call call, Exception e){
						callback.onError();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optBoolean("ok")) {
							JSONObject objValue = jsonObject.optJSONObject("objValue");//接收返回值
							// getString throws JSONException when a key is missing, while version
							// uses optString and falls back to an empty string.
							final String isForced = objValue.getString("forceUpdate");//强制更新："T" 是
							final String updateMes = objValue.getString("newChanges");//说明
							final String downloadUrl = objValue.getString("downloadURL");//下载地址
							final String versionName = objValue.optString("version");
							// An optional update is skipped only when isHandCheck is true and its
							// version is already in the stored cancelled set; for example, version
							// "2.1" cancelled earlier leads to onAfter with no dialog. A forced
							// "T" always reaches the dialog.
							if(!isForced.equals("T") && MFSPHelper.getStringSet("version_cancel_upgrade").contains(versionName) && isHandCheck){
								callback.onAfter();
							}
							else
								showUpgradeDialog(context, downloadUrl, isForced, updateMes, versionName, callback);
						} else {
							// The server's objValue text is shown as a toast only when isHandCheck
							// is false; onError fires either way.
							if(!isHandCheck)
								ToastUtils.showToast(context, jsonObject.optString("objValue"));
							callback.onError();
						}
					}
				});
	}

	/**
	 * 是否更新弹窗
	 */
	private static void showUpgradeDialog(final Context context, final String downloadUrl,
										  final String isForced, String updateMes,
										  final String versionName, final Callback callback){
		final NormalDialog dialog = new NormalDialog(context);
		// An empty change note falls back to the app's check_update string.
		if(StringUtils.empty(updateMes))
			updateMes = context.getString(R.string.check_update);
		if(isForced.equals("T")){
			dialog.btnNum(1).title("版本更新").content(updateMes).btnText("更新").show();
			dialog.setOnBtnClickL(new OnBtnClickL() {
				@Override
				public void onBtnClick() {
					dialog.dismiss();
					callback.doUpgrade(context, downloadUrl, isForced,
							callback, versionName);
				}
			});
		}
		else{
			dialog.title("版本更新").content(updateMes).btnText("忽略", "更新").show();
			dialog.setOnBtnClickL(
					new OnBtnClickL() {//left btn click listener
						@Override
						public void onBtnClick() {
							dialog.dismiss();
							// Reports which version the user chose to ignore.
							callback.onCancel(versionName);
						}
					},
					new OnBtnClickL() {//right btn click listener
						@Override
						public void onBtnClick() {
							dialog.dismiss();
							callback.doUpgrade(context, downloadUrl, isForced,
									callback, versionName);
						}
					});
		}
		// Taps outside the dialog do not dismiss it, so the choice goes through a button.
		dialog.setCanceledOnTouchOutside(false);
	}

	public interface Callback {

		/**
		 * Receives the same Callback instance that showUpgradeDialog was given, along with the
		 * server's download address and forced flag.
		 */
		public void doUpgrade(Context context, String downloadUrl, String isForced,
							  Callback callback, String versionName);

		public void onCancel(String versionName);

		public void onError();

		public void onAfter();

	}

}
