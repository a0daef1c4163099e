/*
 * Binds to CommunicationService to ask for chat-group info by group id and passes group-title
 * updates from the service to the ConversationScreen. Requests made before the binder connects are
 * kept in a set of group ids and sent once onServiceConnected has registered the callback. Of the
 * callback methods, only onUpdateGroupTitle does any work. initialize must run before destroy,
 * which unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.ui.ConversationScreen;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/*
 * 聊天室群信息控制器
 */
public class IMCommonGroupController {

	private final Context context;
	private final ConversationScreen screen;
	private ICommunicationService iCommunicationService;
	/**
	 * A HashSet, so a group requested several times before connecting is sent once, in no fixed
	 * order.
	 */
	private HashSet<String> waitUpgradeGroups;

	public IMCommonGroupController(Context context, ConversationScreen screen) {

		this.context = context;
		this.screen = screen;

		this.waitUpgradeGroups = new HashSet<String>();
	}

	public void initialize() {

		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void getGroupInfo(String groupid) {

		if (iCommunicationService != null) {
			try {
				// A failure here is only logged; the request is not queued for a retry.
				iCommunicationService.getChatGroupInfo(groupid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			waitUpgradeGroups.add(groupid);
		}
	}

	public void destroy() {

		try {
			// 解除消息接收事件
			if (iCommunicationService != null)
				iCommunicationService.unregisterConversation(mCallback);
		} catch (Exception e) {

			e.printStackTrace();
		}

		context.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {

		}

		@Override
		public void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan)
				throws RemoteException {
		}

		@Override
		public void onReload() throws RemoteException {
		}

		@Override
		public void onUpdateGroupTitle(final String chatid, String groupname, String content, int chattime, int contenttype)
				throws RemoteException {
			// The update goes to the screen with its values unchanged.
			screen.onUpdateGroupTitle(chatid, groupname, content, chattime, contenttype);
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterConversation(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Clearing the reference makes later getGroupInfo calls queue their ids until the
			// service connects again.
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// The callback is registered before the queued requests go out, so title updates
				// caused by those requests reach the screen.
				iCommunicationService.registerConversation(mCallback);
				if (waitUpgradeGroups.size() > 0) {

					Iterator<String> iterator = waitUpgradeGroups.iterator();
					while (iterator.hasNext()) {

						iCommunicationService.getChatGroupInfo(iterator.next());
						// An id is removed only after its request returns, so if a RemoteException
						// stops the loop, that id and the ones after it stay queued.
						iterator.remove();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
