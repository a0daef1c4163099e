package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IChatYhbyMessageCallback extends IInterface {
	void onMessageReceive(int id, String chatid) throws RemoteException;
	void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException;

	public static abstract class Stub extends Binder implements IChatYhbyMessageCallback {

		public static IChatYhbyMessageCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IChatYhbyMessageCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
