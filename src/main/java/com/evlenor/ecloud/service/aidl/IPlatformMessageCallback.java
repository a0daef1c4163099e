package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IPlatformMessageCallback extends IInterface {
	void onPlatformMessageNotice(String fromid, long messageid) throws RemoteException;
	void onPlatformMessageRsp(int statusCode) throws RemoteException;

	public static abstract class Stub extends Binder implements IPlatformMessageCallback {

		public static IPlatformMessageCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IPlatformMessageCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
