package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IGroupChatCallback extends IInterface {
	void onGroupCreated(int result, String groupid) throws RemoteException;
	void onGroupMemberEdit(int result, String groupid) throws RemoteException;

	public static abstract class Stub extends Binder implements IGroupChatCallback {

		public static IGroupChatCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IGroupChatCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
