/*
 * Drives two long-running actions through the bound CommunicationService: changing the message
 * sync setting and re-downloading contacts. The constructor binds the service and registers a
 * broadcast receiver, and onServiceConnected stores the proxy and registers the edit callback.
 * setSync shows a dialog, starts a TimeoutThread and sends the request, and the callback's result,
 * or 1 after 35 seconds, reaches SettingHandler. refreshContacts shows a dialog whose text the
 * receiver advances from each broadcast's step extra.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IEditUserCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.MoreScreen;

import java.util.Vector;

public class MoreController {
	/**
	 * Setting type passed to editUserInfo; mCallback does not check settingid, so any edit result
	 * it receives completes the current sync.
	 */
	private static final int SYNC_TYPE = 12;
	private ICommunicationService iCommunicationService;
	private String syncValue;
	/**
	 * Holds whichever dialog setSync or refreshContacts opened last; SettingHandler, the receiver
	 * and showTip all act on this one reference.
	 */
	private ProgressDialog progressDialog;
	private SettingHandler settingHandler;
	private MoreScreen screen;
	private Context context;
	private TimeoutThread timeoutThread;
	private ChatDAO chatDAO;
	private boolean isRefreshingContacts = false;
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {
		// Maps errcode 0 to 0 and any other code to 1, then hands it to the thread started by
		// setSync; errmsg is ignored.
		public void onSuccess(int errcode, int settingid, String errmsg)
				throws RemoteException {
			if (errcode == 0) {
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}
		}
	};

	/**
	 * Waits for one sync result: notifySetting queues a value and wakes run, which forwards the
	 * first queued value to settingHandler, or 1 if the 35 second wait ends with nothing queued.
	 */
	private class TimeoutThread extends Thread {
		private Vector<Integer> notifier = new Vector<Integer>();

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					// wait releases the notifier monitor, which lets notifySetting enter its
					// synchronized block and add a value.
					notifier.wait(35000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(1);
				} else {
					int value = notifier.remove(0);
					settingHandler.sendEmptyMessage(value);
				}
			}
		}

		public void notifySetting(int value) {
			synchronized (notifier) {
				notifier.add(value);
				notifier.notify();
			}
		}

	}

	/**
	 * msg.what carries 0 for success or non-zero for failure.
	 */
	public static class SettingHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;
		private MoreScreen screen;

		public SettingHandler(ProgressDialog dialog, Context context,
				MoreScreen screen) {
			this.progressDialog = dialog;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int value = msg.what;
			// Both branches pass the status code itself, not syncValue, to setMessageSyncMode;
			// only failure adds a toast.
			if (value != 0) {
				Toast.makeText(context, "同步消息设置失败", Toast.LENGTH_SHORT).show();
				screen.setMessageSyncMode(value);
			} else {
				screen.setMessageSyncMode(value);
			}
		}
	}

	public MoreController(Context context, MoreScreen screen) {
		this.screen = screen;
		this.context = context;
		this.chatDAO = ChatDAO.getInstance();
		// bindService only starts the connection, so iCommunicationService stays null until
		// onServiceConnected runs.
		try {
			Intent intent = new Intent(context, CommunicationService.class);
			context.bindService(intent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		IntentFilter intentfilter = new IntentFilter(
				"com.evlenor.ecloud.im.database.copyed.action");
		context.registerReceiver(downloadStepBroadCast, intentfilter);
	}

	public void unRegisterReceiver() {
		context.unregisterReceiver(downloadStepBroadCast);
	}

	public void setSync(String syncValue) {
		this.syncValue = syncValue;
		progressDialog = ProgressDialog.show(this.context, null,
				context.getResources().getString(R.string.settingSyncMsg),
				false, false);
		// Built per call so it wraps this call's dialog; the no-argument Handler constructor binds
		// it to the calling thread's Looper.
		this.settingHandler = new SettingHandler(progressDialog, context,
				screen);
		this.timeoutThread = new TimeoutThread();
		this.timeoutThread.start();
		// With no proxy the request is not sent while the dialog and timer already run, so after
		// 35 seconds the handler reports failure (1).
		if (iCommunicationService != null) {
			try {
				iCommunicationService
						.editUserInfo(SYNC_TYPE, syncValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从后台重新下载联系人
	 */
	public void refreshContacts() {
		try {
			if (iCommunicationService == null) {
				return;
			}
			isRefreshingContacts = true;
			progressDialog = ProgressDialog.show(
					this.context,
					null,
					context.getResources().getString(R.string.refreshing_contact),
					false, false);
			iCommunicationService.refreshContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterUserSetting(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		context.unregisterReceiver(downloadStepBroadCast);
		iCommunicationService = null;
		mServiceConnection = null;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (intent.getAction().equals(
					"com.evlenor.ecloud.im.database.copyed.action")) {
				System.out.println("1bgy==============>>>isRefreshingContacts:"+isRefreshingContacts+"_" + intent.getIntExtra("step", 0));
				int step = intent.getIntExtra("step", 0);
				// Step 0 during a refresh ends it; otherwise every step, including 0, goes to
				// showTip, but only when a dialog exists. A missing step extra reads as 0.
				if(isRefreshingContacts && step == 0){
					progressDialog.dismiss();
					isRefreshingContacts = false;
				}else if (progressDialog != null) {
					showTip(step);
				}
			}
		}
	};

	/**
	 * 下载联系人的时候，弹出的提示信息更新
	 */
	protected void showTip(int step) {
		String tip = null;
		// Steps 1 to 4 set the text; for example step 3 gives please_wait, "\n(3/3)" and
		// storing_contacts, and step 4 repeats step 2's text. Any other step closes a showing
		// dialog.
		if (step > 0 && step < 5) {
			switch (step) {
			case 1:
				tip = context.getResources().getString(R.string.please_wait)
						+ "\n(1/3)"
						+ context.getResources().getString(
								R.string.downloading_contacts);
				break;
			case 2:
				tip = context.getResources().getString(R.string.please_wait)
						+ "\n(2/3)"
						+ context.getResources().getString(
								R.string.downloading_contacts);
				break;
			case 3:
				tip = context.getResources().getString(R.string.please_wait)
						+ "\n(3/3)"
						+ context.getResources().getString(
								R.string.storing_contacts);
				break;
			case 4:
				tip = context.getResources().getString(R.string.please_wait)
						+ "\n(2/3)"
						+ context.getResources().getString(
								R.string.downloading_contacts);
				break;
			}
			progressDialog.setMessage(tip);
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}
}
