package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IQuitGroupCallback extends IInterface {
	void onQuitGroup(int result, String groupid) throws RemoteException;
	void onRemoveMember(int result, String groupid) throws RemoteException;

	public static abstract class Stub extends Binder implements IQuitGroupCallback {

		public static IQuitGroupCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IQuitGroupCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
