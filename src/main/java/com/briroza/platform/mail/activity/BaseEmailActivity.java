/*
 * Base activity for mail screens that sets up the shared progress dialog helper, message
 * controller and current account on creation, and while alive retries pending outgoing mail for
 * that account whenever a connectivity change arrives and a network is available.
 */
package com.briroza.platform.mail.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.mail.bean.Account;
import com.briroza.platform.mail.controller.MessageController;
import com.briroza.platform.mail.preferences.Preferences;

public class BaseEmailActivity extends Activity{
	public Account mAccount;
	public MessageController mController;
	protected DialogUtils progressDialogUtil;
	private BroadcastReceiver networkReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialogUtil = DialogUtils.getInstants();
		mController = MessageController.getInstance(getApplication());
		mAccount = Preferences.getCurrentAccount();
		// Stays registered until onDestroy; the connectivity broadcast is sticky, so registering
		// can deliver the last one at once and trigger a send.
		registerReceiver(networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ActivityUtils.hasNetWorkConection(context)) {
					mController.sendPendingMessages(mAccount, false, null);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}
	
}
