package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IContactViewCallback extends IInterface {
	void onGetContactInfo(int result) throws RemoteException;

	public static abstract class Stub extends Binder implements IContactViewCallback {

		public static IContactViewCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IContactViewCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
