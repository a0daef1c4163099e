package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IUserStatusCallback extends IInterface {
	void onUserStatusChange(Map users) throws RemoteException;

	public static abstract class Stub extends Binder implements IUserStatusCallback {

		public static IUserStatusCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IUserStatusCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
