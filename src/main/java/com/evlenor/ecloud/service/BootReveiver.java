/*
 * On boot completion, removes saved chat state from preferences. If the service had been started
 * before and boot start is enabled, it also marks sysboot and starts CommunicationService with the
 * foreground action.
 */
package com.evlenor.ecloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evlenor.ecloud.R;

/**
 * 类名称：BootReveiver
 * 类描述：开机启动
 * */
public class BootReveiver extends BroadcastReceiver {
	private static final String TAG = "BootService";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPrefs = context.getSharedPreferences(context
				.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Log.i(TAG, "监听到开机启动");
			boolean mStarted = mPrefs.getBoolean("started", false);
			boolean boot = mPrefs.getBoolean("boot", true); // 默认开机自动启动
			// These three keys are removed on every boot, whatever the start settings are.
			mPrefs.edit().remove("ischat").commit();
			mPrefs.edit().remove("chatid").commit();
			mPrefs.edit().remove("manfragment").commit();
			// 如果启动过后台服务，且用户设置开机自动启动，则自动启动后台服务
			if (mStarted && boot) {
				// commit writes synchronously, so sysboot is already stored when the service is
				// started.
				mPrefs.edit().putBoolean("sysboot", true).commit();
				Intent lanchIntent = new Intent(context.getApplicationContext(),
						CommunicationService.class);
				lanchIntent.setAction("com.evlenor.ecloud.communication.FOREGROUND");
				context.getApplicationContext().startService(lanchIntent);
			}
		}
	}
}
