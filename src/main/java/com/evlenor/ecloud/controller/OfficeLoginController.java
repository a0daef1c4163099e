/*
 * Binds CommunicationService and relays scan-login events and computer logout requests. initialize
 * binds; onServiceConnected stores the proxy and registers a callback whose every notice calls
 * screen.submit. savePrefrence stores or removes a preference for the logged-in user, and destroy
 * unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IScanLoginCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.OfficeLoginScreen;

public class OfficeLoginController {
	private Context context;
	private OfficeLoginScreen screen;
	private ICommunicationService iCommunicationService;
	private ScanLoginServiceConnection mServiceConnection;

	public OfficeLoginController(Context context, OfficeLoginScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	public void initialize() {//bind ecloud service
		Intent intent = new Intent(context, CommunicationService.class);
		mServiceConnection = new ScanLoginServiceConnection();
		context.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	public void logoutComputer() {//logout the account logged in on pc
		// Does nothing until onServiceConnected has stored the proxy.
		if (iCommunicationService == null) {
			return;
		}
		try {
			iCommunicationService.logoutComputer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void savePrefrence(boolean isSave) {
		if (isSave) {
			// Both branches use the same fixed key with the logged-in user's id, so true adds the
			// entry and false removes it.
			ChatDAO.getInstance().savePreferences(
					"666666",ECloudApp.i().getLoginInfo().getUserid());
		}else{
			ChatDAO.getInstance().removePreferences(
					"666666",ECloudApp.i().getLoginInfo().getUserid());
		}
	}
	
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterScanLoginCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Unbinds the connection created by initialize, so initialize must have run first.
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	

	private IScanLoginCallback.Stub mCallback = new IScanLoginCallback.Stub() {

		// The status byte is ignored; every notice submits the screen.
		public void onScanLogin(byte status) throws RemoteException {
			screen.submit();
		}

	};

	private final class ScanLoginServiceConnection implements
			ServiceConnection {
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScanLoginCallback(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				iCommunicationService.registerScanLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
