/*
 * Declares the five conversation events the service pushes to a registered client: chat arrival,
 * reload, group exit, title update and user status change. Stub only casts the binder and returns
 * itself as one.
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
public interface IConversationCallback extends IInterface {
	/**
	 * groupTimespan appears only on this method. onUpdateGroupTitle has the same chat, content,
	 * time and type fields but adds groupname instead.
	 */
	void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) throws RemoteException;
	void onReload() throws RemoteException;
	void onGroupQuit(String groupid) throws RemoteException;
	void onUpdateGroupTitle(String chatid, String groupname, String content, int chattime, int contenttype) throws RemoteException;
	/**
	 * The Map is raw-typed, so entries are not checked at compile time.
	 */
	void onUserStatusChange(Map users) throws RemoteException;

	public static abstract class Stub extends Binder implements IConversationCallback {

		public static IConversationCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null binder of any other type makes this cast throw ClassCastException.
			return (IConversationCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
