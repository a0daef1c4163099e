/*
 * Runs a re-login against the bound communication service and reports the outcome to the UI.
 * initialize binds the service, and onServiceConnected stores the interface and registers
 * mCallback, so login only works after that has happened. login starts a LoginTimeOut thread that
 * calls the remote login and then waits on a queue that mCallback fills with the server's result.
 * Whichever result or timeout code comes out is posted to a LoginHandler, which dismisses the
 * progress dialog, may show a toast and may finish the activity. destroy unbinds the same
 * connection, so it pairs with initialize.
 */
package com.evlenor.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.Vector;

/**
 * 重连登录对象
 * */
public class ReLoginController {

	private Activity activity;
	private ProgressDialog progressDialog;
	private boolean isDialog = true;
	private LoginHandler loginHandler;
	private LoginTimeOut loginTimeOut;
	private ICommunicationService iCommunicationService;

	public ReLoginController(Context context) {
		// The context is cast to Activity, so callers must pass an Activity; the binding, the
		// dialog and finish all go through it.
		this.activity = (Activity) context;
	}

	public void initialize(boolean isDialog) {
		// Kept for the next login call, which hands it to LoginHandler to decide whether the
		// activity is finished after a result.
		this.isDialog = isDialog;
		Intent intent = new Intent(activity, CommunicationService.class);
		activity.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterLoginCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.unbindService(mServiceConnection);
	}

	/**
	 * @param showPb
	 *            决定是否有对话框
	 * */
	public void login(boolean showPb) {
		String username = ECloudApp.i().getLoginInfo().getLoginName();
		String password = ECloudApp.i().getLoginInfo().getLoginPassword();
		LogHelper.test("relogin----login---username=" + username);
		DBLog.writeLoseMesage("relogin----login---username=" + username);
		// When showPb is false no new dialog is shown, and progressDialog keeps whatever an
		// earlier call left in it, which LoginHandler may then dismiss.
		if (showPb){
			progressDialog = ProgressDialog.show(activity, null,
					activity.getResources().getString(R.string.logining), false,
					false);
		}
		// Created here on the calling thread, so its messages are handled on that thread's looper
		// even though LoginTimeOut sends them from a background thread.
		loginHandler = new LoginHandler(progressDialog, activity, isDialog);
		loginTimeOut = new LoginTimeOut(username, password);
		loginTimeOut.start();
	}

	public void logout() {
		// Sets the app's logout flag and finishes each activity held in ECloudApp.activityList,
		// skipping null entries.
		ECloudApp.i().setLogout(true);
		for (Activity activity : ECloudApp.activityList) {
			if (activity != null){
				activity.finish();
			}
		}
	}

	private class LoginTimeOut extends Thread {

		private final String username;
		private final String password;
		/**
		 * Mailbox between mCallback's binder thread and this thread, and also the lock both sides
		 * synchronize on.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		public LoginTimeOut(final String username, final String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			boolean loginFlag = false;
			try {
				loginFlag = iCommunicationService.login(username, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Code 9 is sent when the remote call returned false or threw; no wait for a callback
			// is done then.
			if (!loginFlag) {
				// 登录请求失败，通知界面
				loginHandler
						.sendEmptyMessage(9);
				return;
			}

			// The wait is capped at 10 * 3500 = 35000 ms, that is 35 s. The queue is checked
			// rather than the wakeup, so a result queued before the wait starts is delivered
			// without waiting.
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						notifier.wait(10 * 3500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only the first queued result is sent on; code 1 is sent when the wait ended with
				// nothing queued.
				int result;

				// 超时
				if (notifier.isEmpty()) {
					loginHandler
							.sendEmptyMessage(1);
				} else {
					// 否则，拿到登录结果。
					result = notifier.remove(0);
					// 发送给handler
					loginHandler.sendEmptyMessage(result);
				}
			}
		}

		/**
		 * The add and notify happen under the same lock as the wait, so the waiting thread either
		 * finds the item before waiting or is woken by it.
		 */
		public void notifyLogin(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		public void onLogin(int result) throws RemoteException {
			// Before the first login there is no LoginTimeOut, so a result arriving then is
			// dropped.
			if (loginTimeOut != null) {
				loginTimeOut.notifyLogin(result);
			}
		}
	};

	/** CommunicationService与ServiceConnection关联 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	static class LoginHandler extends Handler {

		private Activity activity;
		private ProgressDialog progressDialog;
		private boolean isDialog;

		public LoginHandler(ProgressDialog progressDialog, Activity activity,
				boolean isDialog) {
			this.progressDialog = progressDialog;
			this.activity = activity;
			this.isDialog = isDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				if (ValidUtils.isValid(progressDialog)) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			int what = msg.what;
			DBLog.writeLoseMesage("LoginHandler----handleMessage--what="+what);
			// A result of 0 does nothing further; any other code shows the overload toast only
			// when the app reports the server overloaded and a network is available.
			if (what == 0) {
				
			} else {
				if (ECloudApp.i().isServerOverload() && !NetworkUtil.isNetworkAvailable().equals("none")) {
					// 服务器超负荷
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.server_overload_hint),
							Toast.LENGTH_SHORT).show();
				}else if(ECloudApp.i().isForbidden() && !NetworkUtil.isNetworkAvailable().equals("none")){
				}
			}

			// The activity is finished for every result code whenever isDialog is set.
			if (isDialog) {
				activity.finish();
			}
		}

	}
}
