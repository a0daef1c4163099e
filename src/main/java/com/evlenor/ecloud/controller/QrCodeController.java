/*
 * Binds to CommunicationService when initialize is called and keeps the binder interface once it
 * connects. Scanned QR content is handed to IMManager with this context. initialize must run
 * before destroy, which unbinds and clears the connection.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;

public class QrCodeController
{
	private ScanLoginServiceConnection mServiceConnection;

	private Context context;

	private ICommunicationService iCommunicationService;

	public QrCodeController(Context context)
	{
		this.context = context;
	}

	public void initialize()
	{
		Intent intent = new Intent(context, CommunicationService.class);
		mServiceConnection = new ScanLoginServiceConnection();
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Does not use the binding; the raw scanned text and the context go straight to IMManager.
	 */
	public void getQrResult(String qrcontent)
	{
		IMManager.getInstance().handleQrCodeResult(context, qrcontent);
	}

	public void destroy()
	{
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	/**
	 * Only stores the interface on connect; disconnect does nothing.
	 */
	private final class ScanLoginServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}

	}

}
