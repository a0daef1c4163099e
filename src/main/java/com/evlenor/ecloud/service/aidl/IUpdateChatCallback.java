package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IUpdateChatCallback extends IInterface {
	void onGroupUpdate(int result, String groupid, String groupname) throws RemoteException;

	public static abstract class Stub extends Binder implements IUpdateChatCallback {

		public static IUpdateChatCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IUpdateChatCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
