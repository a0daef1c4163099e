/*
 * Gives a per-device identifier that is computed once and cached in a hidden file at the root of
 * external storage. A read reuses the cached first line; a missing or unreadable value deletes the
 * file and recomputes it. Whether the value is handed out depends on
 * BaseApplication.allowPhoneInfo, which is checked on each call.
 */
package com.briroza.platform.framework.helper;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.briroza.platform.common.application.BaseApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class MFHelper {

	/**
	 * 返回设备唯一标识（由IMEI、SIM序列号和ANDROID_ID生成的UUID，缓存在SD卡文件中），
	 * 不允许读取手机信息时返回空串
	 */
	public static String getDeviceId(Context context) {

		final File deviceIdFile = new File(Environment.getExternalStorageDirectory() + "/.deviceId");
		if (deviceIdFile.exists()) {
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(deviceIdFile));
				String id = bufferedReader.readLine();
				bufferedReader.close();
				// A cached id is still read when phone info is not allowed, but the caller gets an
				// empty string.
				if(BaseApplication.allowPhoneInfo){
					if(id != null)
                        return id;
					else
                        deviceIdFile.delete();
				} else {
                    return "";
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				deviceIdFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				deviceIdFile.delete();
			}
		}

		try {
			deviceIdFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			final String tmDevice, tmSerial, androidId;

			// String concatenation turns a null from any of these lookups into the text "null", so
			// hashCode below never sees null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The ANDROID_ID hash fills the high half of the UUID, and the IMEI and SIM serial
			// hashes are combined into the low half.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(deviceIdFile));
			bufferedWriter.write(deviceUuid.toString());
			bufferedWriter.close();

			if(BaseApplication.allowPhoneInfo)
				return deviceUuid.toString();
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes the file so the next call recomputes.
			deviceIdFile.delete();
		}

		return "";
	}

}
