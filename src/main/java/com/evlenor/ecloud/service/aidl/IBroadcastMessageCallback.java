package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IBroadcastMessageCallback extends IInterface {
	void onMessageSent(int statusCode, long broadcastId) throws RemoteException;

	public static abstract class Stub extends Binder implements IBroadcastMessageCallback {

		public static IBroadcastMessageCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IBroadcastMessageCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
