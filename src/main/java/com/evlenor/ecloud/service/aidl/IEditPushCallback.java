package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IEditPushCallback extends IInterface {
	void onSuccess(int result, String groupId) throws RemoteException;

	public static abstract class Stub extends Binder implements IEditPushCallback {

		public static IEditPushCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IEditPushCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
