package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IEditUserCallback extends IInterface {
	void onSuccess(int operateType, int result, String content) throws RemoteException;

	public static abstract class Stub extends Binder implements IEditUserCallback {

		public static IEditUserCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IEditUserCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
