/*
 * Relays a contact selection between a caller and an organization picker screen. The caller starts
 * it with a list of current user ids. onCreate registers a receiver for the selection broadcast,
 * then starts the picker by class name and passes it those ids. When the broadcast arrives, the
 * selected ids become this activity's RESULT_OK data and it finishes. The receiver stays
 * registered from onCreate until onDestroy, which also recycles the shared user proxy.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

public class ContactProxyActivity extends BaseActivity {

	/**
	 * Extra key under which both launch methods store the id list; onCreate reads it back from the
	 * same key to hand the ids to the picker.
	 */
	private static final String CURRENT = "current_user";
	/**
	 * Counts onResume calls; the second call finishes the activity.
	 */
	private int sum = 0;
	private boolean creating = false;	// 当前界面正在创建
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private BroadcastReceiver broadcastReceiver;

	public static void launch(Activity context, ArrayList<Integer> current){
		Intent intent = new Intent(context, ContactProxyActivity.class);
		if(context instanceof Activity){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(CURRENT, current);
		DBLog.writeLoseMesage("ContactProxyActivity---launch---");
		context.startActivity(intent);
	}

	/**
	 * The caller gets the outcome in onActivityResult under request_code. A non-empty selection
	 * arrives under "seleceted_group_member"; an empty one arrives as RESULT_OK with no extra.
	 */
	public  static void launchForResult(Activity context, ArrayList<Integer> current, int request_code){
		LogHelper.test("ContactProxyActivity---launchForResult---request_code=" + request_code);
		DBLog.writeLoseMesage("ContactProxyActivity---launchForResult---request_code=" + request_code);
		Intent intent = new Intent(context, ContactProxyActivity.class);
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(CURRENT, current);
		context.startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastReceiver = new BroadcastReceiver() {		// 接收选人结果并返回给调用方

			@Override
			public void onReceive(Context context, Intent intent) {
				LogHelper.test("ContactProxyActivity---broadcastReceiver--onReceive--creating="+creating);
				DBLog.writeLoseMesage("ContactProxyActivity---broadcastReceiver--onReceive--creating="+creating);
				// Example: a broadcast carrying [5, 9] returns [5, 9]. A null or empty list
				// returns RESULT_OK without the extra, so callers must read a missing extra as no
				// selection.
				ArrayList<Integer> selected_group_members = intent.getIntegerArrayListExtra("atUserInfos");
				Intent mIntent = new Intent();
				if(ValidUtils.isValid(selected_group_members) && selected_group_members.size() >0){
					mIntent.putExtra("seleceted_group_member", selected_group_members);
				}
				ContactProxyActivity.this.setResult(RESULT_OK, mIntent);
				finish();
			}
		};
		// From API 33 a dynamically registered receiver for a custom action must state whether it
		// is exported. Not exporting it limits delivery to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver , new IntentFilter("com.rennorex.contact.select"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver , new IntentFilter("com.rennorex.contact.select"));
		}

		// The picker gets ACTION "IM" and the current ids as "nodeInfos". A selection that reaches
		// the receiver above becomes this proxy's result.
		Intent intent = new Intent();
		intent.setClassName(this, "com.briroza.platform.common.module.organization.activity.OrgActivity");
		intent.putExtra("ACTION", "IM");
		intent.putIntegerArrayListExtra("nodeInfos", getIntent().getIntegerArrayListExtra(CURRENT));
		startActivityForResult(intent, 112);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sum++;
		// Finishing on the second resume stops the proxy from staying open as an empty screen once
		// it comes back to the front.
		if (sum >= 2) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LinkManager.getUserProxy().recycle();
		// This call must pair with the registration in onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
	}
}
