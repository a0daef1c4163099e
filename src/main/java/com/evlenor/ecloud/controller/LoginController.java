/*
 * Drives the login screen. initialize binds CommunicationService and fills in the last saved
 * account. signup checks the input and starts a worker thread that asks the service to log in. The
 * service reports the outcome through a registered callback that wakes the worker, and the worker
 * posts a result code to a Handler. That Handler updates the UI and, on success, saves the login
 * and opens the next activity. onDestroy unregisters the callback and unbinds the service.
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
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.LoginScreen;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.Vector;

/**
 * 登录界面的controller：用账号密码登录，成功后保存登录信息并进入主界面
 */
public class LoginController {

	private Activity activity;
	private LoginScreen screen;
	private ProgressDialog progressDialog;
	private ICommunicationService iCommunicationService;
	private LoginTimeOut loginTimeOut;

	public LoginController(Context context, LoginScreen screen) {
		// The context must be an Activity, since it is cast here and later used to bind, start and
		// finish.
		this.activity = (Activity) context;
		this.screen = screen;
	}

	/**
	 * 绑定通讯服务，并填入上次登录的账号（记住密码时连同密码）
	 */
	public void initialize() {
		Intent intent = new Intent(activity, CommunicationService.class);
		// Binding is asynchronous, so iCommunicationService stays null until onServiceConnected
		// runs.
		activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
		OrganizationDAO.getInstance().loadLastLoginInfo(loginInfo);
		if (!TextUtils.isEmpty(loginInfo.getLoginName())) {
			screen.setUsername(loginInfo.getLoginName());
			// A saved flag of 1 restores the remember-password state and, when one is stored, the
			// password.
			boolean save = loginInfo.getSaveFlag() == 1;
			screen.setSavePassword(save);
			if (save && loginInfo.getLoginPassword() != null) {
				screen.setPassword(loginInfo.getLoginPassword());
			}
			screen.setPasswordEditFocus();
		} else {
			screen.setUserNameEditFocus();
		}
	}

	public void signup() {
		// The username is trimmed, but the password is used exactly as typed.
		String username = screen.getUsername().trim();
		String password = screen.getPassword();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(activity, R.string.login_username_empty, Toast.LENGTH_SHORT).show();
			screen.setUserNameEditFocus();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(activity, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
			screen.setPasswordEditFocus();
			return;
		}
		LogHelper.test("login----signup---username=" + username);
		// The user cannot cancel this dialog; only loginHandler dismisses it.
		progressDialog = ProgressDialog.show(activity, null,
				activity.getResources().getString(R.string.logining), false, false);
		// Assigning the field before start lets mCallback route the service result to this
		// attempt.
		loginTimeOut = new LoginTimeOut(username, password);
		loginTimeOut.start();
	}

	public void onDestroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterLoginCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Pairs with the bindService call in initialize.
		activity.unbindService(mServiceConnection);
	}

	/**
	 * 发送登录请求并等待结果：9 请求失败，1 超时，否则为服务返回的结果码
	 */
	private class LoginTimeOut extends Thread {

		private final String username;
		private final String password;
		/**
		 * Carries the result from the binder thread to the worker; the vector's own monitor is
		 * used for wait and notify.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		LoginTimeOut(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			boolean loginFlag = false;
			try {
				// If the service is not bound yet, this call throws; the exception is caught and
				// handled as a failed request (code 9).
				loginFlag = iCommunicationService.login(username, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!loginFlag) {
				loginHandler.obtainMessage(9, this).sendToTarget();
				return;
			}
			synchronized (notifier) {
				// The result may arrive before this thread starts waiting; checking first avoids
				// waiting for a notify that already happened.
				if (notifier.isEmpty()) {
					try {
						// 10 * 3500 ms is a 35-second wait; if it runs out, the queue is still
						// empty and result 1 is posted.
						notifier.wait(10 * 3500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				int result = notifier.isEmpty() ? 1 : notifier.remove(0);
				// The task itself goes into msg.obj so the handler saves the credentials of this
				// attempt.
				loginHandler.obtainMessage(result, this).sendToTarget();
			}
		}

		void notifyLogin(int result) {
			synchronized (notifier) {
				notifier.add(result);
				// Adding before notify means the worker finds the result in the queue whether it
				// was already waiting or checks later.
				notifier.notify();
			}
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that builds the controller, so worker
	 * results are handled there.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			LoginTimeOut task = (LoginTimeOut) msg.obj;
			// Result 0 stores the name and password in the shared LoginInfo and persists them with
			// the remember-password choice. It then saves the user id in preferences, opens the
			// configured launch activity if there is one and closes this screen.
			if (msg.what == 0) {
				ECloudApp app = ECloudApp.i();
				LoginInfo loginInfo = app.getLoginInfo();
				loginInfo.setLoginName(task.username);
				loginInfo.setLoginPassword(task.password);
				app.setLogout(false);
				OrganizationDAO.getInstance().SaveLoginInfo(loginInfo.getUserid(), loginInfo.getUsercode(),
						loginInfo.getCompanyid(), task.username, task.password, screen.isSavePassword());
				activity.getSharedPreferences(activity.getResources().getString(R.string.packagename), Context.MODE_PRIVATE)
						.edit().putInt("userid", loginInfo.getUserid()).commit();
				Class<? extends Activity> launch = IMManager.getInstance().getOALaunchActivity();
				if (launch != null) {
					activity.startActivity(new Intent(activity, launch));
				}
				activity.finish();
			} else if (msg.what == 1) {
				Toast.makeText(activity, R.string.login_timeout, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		public void onLogin(int result) throws RemoteException {
			// A result that arrives before any attempt has started is dropped.
			if (loginTimeOut != null) {
				loginTimeOut.notifyLogin(result);
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// The callback is registered as soon as the service connects, so login results can
				// reach the worker.
				iCommunicationService.registerLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
