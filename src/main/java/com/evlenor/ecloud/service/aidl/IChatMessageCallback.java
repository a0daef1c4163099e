/*
 * Declares the eight chat events the service pushes to a registered client, from send results to
 * user status maps. Stub supplies only asInterface and asBinder, and the client implements every
 * event method.
 */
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
public interface IChatMessageCallback extends IInterface {
	void onMessageSent(int result, int localmsgid) throws RemoteException;
	void onMessageReceive(int id, String chatid) throws RemoteException;
	void onNewMessageArrive() throws RemoteException;
	void onSendFail() throws RemoteException;
	void onGroupUpdate(String groupid, String groupname) throws RemoteException;
	void onGroupQuit(int type) throws RemoteException;
	void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException;
	/**
	 * The Map is raw-typed, so its key and value types are not checked at compile time.
	 */
	void onUserStatusChange(Map users) throws RemoteException;

	public static abstract class Stub extends Binder implements IChatMessageCallback {

		public static IChatMessageCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null binder of any other type makes this cast throw ClassCastException, and
			// null in gives null out.
			return (IChatMessageCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
