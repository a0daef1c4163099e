/*
 * Shares listData with the screen. Loading and sending change the list directly, while service
 * callbacks are posted through a main-looper Handler before they touch it. loadedIds follows the
 * ids in the list, so a message saved here and also reported by the service shows once. initialize
 * must run first, since it sets the user and chat ids, loads history and starts the binding;
 * onDestory undoes the registration and the binding.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.YhwyChatScreen;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * 一呼百应（chattype 7，一对多通知）聊天：从本地库读出消息放进界面的列表，发送的消息先存库、
 * 加到列表，再交给通讯服务；服务回报的发送结果与新消息通过界面刷新
 */
public class YhwyChatController {
	private static final String TAG = "YhwyChatController";
	private static final int CHATTYPE = 7;

	private final Context context;
	private final YhwyChatScreen screen;
	private final ArrayList<ChatContentModel> listData;
	private final ChatDAO chatDAO;
	private final ECloudApp app;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Ids of messages already in listData; it is checked before a received message is added and
	 * updated on every add or delete.
	 */
	private final HashSet<Integer> loadedIds = new HashSet<Integer>();
	private ICommunicationService iCommunicationService;
	private ChatServiceConnection mServiceConnection;
	private int userid;
	private String chatid;

	public YhwyChatController(Context context, YhwyChatScreen screen, ArrayList<ChatContentModel> listData) {
		this.context = context;
		this.screen = screen;
		this.listData = listData;
		this.chatDAO = ChatDAO.getInstance();
		this.app = ECloudApp.i();
	}

	public void initialize(int userid, String chatid) {
		this.userid = userid;
		this.chatid = chatid;
		ArrayList<ChatContentModel> result = new ArrayList<ChatContentModel>();
		chatDAO.loadChatContents(chatid, userid, 0, result, loadedIds);
		listData.addAll(result);
		// Stored history is marked read as soon as the chat opens.
		chatDAO.updateMessageRead(chatid, userid);
		screen.notifyChangeData();
		Intent i = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// Sends made before the connection completes find iCommunicationService null and take the
		// fallback path.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void onDestory() {
		// Without a live connection there is nothing to undo, so a repeated call returns at once.
		if (mServiceConnection == null) {
			return;
		}
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterChatMessage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	private int currentChatTime() {
		// Adds the elapsedRealtime progress since the app's stored reference to the server time in
		// milliseconds, then cuts to seconds: server time 1000 and 2500 ms of progress give
		// 1002500 ms, so the chat time is 1002.
		long now = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		return (int) (now / 1000L);
	}

	private ChatContentModel newOutgoing(int contenttype) {
		ChatContentModel model = new ChatContentModel();
		int chattime = currentChatTime();
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setUserid(userid);
		model.setContenttype(contenttype);
		model.setReadflag(1);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setChattime(chattime);
		// The message id is built from the same chat time and user id, so both are fixed before
		// the model is saved.
		model.setMsgid(StringUtil.getMessageId(chattime, userid));
		return model;
	}

	private void addToList(ChatContentModel model) {
		// Saving comes before getId is read, so loadedIds and later service calls use the id the
		// model holds after the save.
		chatDAO.saveChatContent(CHATTYPE, model, false);
		loadedIds.add(model.getId());
		listData.add(model);
		screen.notifyChangeData();
	}

	public void sendTextMessage(String message) {
		ChatContentModel model = newOutgoing(0);
		model.setContent(message);
		addToList(model);
		sendText(model);
	}

	private void sendText(ChatContentModel model) {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0,
						model.getContent(), model.getChattime(), CHATTYPE, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
			} else {
				// With no bound service the screen gets result 1 at once, the same code that is
				// reported when the remote call throws.
				screen.onMessageSent(1, model.getId());
			}
		} catch (RemoteException e) {
			LogHelper.e(TAG, "sendTextMessage", e);
			screen.onMessageSent(1, model.getId());
		}
	}

	/**
	 * 图片（1）、语音（2）等文件消息：先显示在列表中，上传完成后由界面调用 sendMediaMessage 发出
	 */
	public void sendMediaFile(String filePath, int fileSize, String fileName, int contentType) {
		ChatContentModel model = newOutgoing(contentType);
		// File messages carry no text; the attachment fields describe the local file.
		model.setContent("");
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		addToList(model);
		// A separate file record is saved next to the chat row.
		chatDAO.saveChatFile(model.toChatFileModel());
	}

	public void sendMediaMessage(ChatContentModel model) {
		int chattime = model.getChattime();
		// A chat time of 0 is replaced by the current time, stored in both the database and the
		// model before sending.
		if (chattime == 0) {
			chattime = currentChatTime();
			chatDAO.updateSendTime(model.getId(), chattime);
			model.setChattime(chattime);
		}
		try {
			if (iCommunicationService != null) {
				// The attachment URL is sent, not the local path, so the model must already hold
				// it.
				iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(),
						"", chattime, CHATTYPE, model.getAttachmentName(), model.getAttachmentUrl(), model.getAttachmentSize(),
						model.getMsgType(), model.getReceipt(), 0);
			} else {
				screen.onMessageSent(1, model.getId());
			}
		} catch (RemoteException e) {
			LogHelper.e(TAG, "sendMediaMessage", e);
			screen.onMessageSent(1, model.getId());
		}
	}

	public void retrySend(ChatContentModel model) {
		// A retry gets a fresh chat time in both store and model, and its send flag is reset to 1
		// before the list refreshes.
		int chattime = currentChatTime();
		chatDAO.updateSendTime(model.getId(), chattime);
		model.setChattime(chattime);
		model.setSendflag(1);
		screen.notifyChangeData();
		// Content type 0 is resent as text and every other type as a file message; the chat time
		// is now non-zero, so sendMediaMessage keeps it.
		if (model.getContenttype() == 0) {
			sendText(model);
		} else {
			sendMediaMessage(model);
		}
	}

	public void deleteChat(ChatContentModel model) {
		chatDAO.deleteChatContent(chatid, model.getId());
		// A local file is removed only for non-text messages that have an attachment path.
		if (model.getAttachment() != null && model.getContenttype() != 0) {
			File file = new File(model.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
		listData.remove(model);
		// With the id removed, the same message would be added again if the service reported it
		// later.
		loadedIds.remove(model.getId());
		screen.notifyChangeData();
	}

	private final IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {
		@Override
		public void onMessageSent(final int result, final int localmsgid) throws RemoteException {
			// Binder callbacks run off the main thread; posting keeps screen updates on the main
			// looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					screen.onMessageSent(result, localmsgid);
				}
			});
		}

		@Override
		public void onMessageReceive(final int id, String chatid) throws RemoteException {
			// Messages for other chats are ignored before anything is posted.
			if (!YhwyChatController.this.chatid.equals(chatid)) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked on the main thread, where loadedIds changes, so a message already
					// loaded or saved by this controller is not added twice.
					if (loadedIds.contains(id)) {
						return;
					}
					ChatContentModel model = new ChatContentModel();
					chatDAO.loadChatContent(id, model);
					loadedIds.add(id);
					listData.add(model);
					// The chat is open, so each received message is marked read at once.
					chatDAO.updateMessageRead(YhwyChatController.this.chatid, userid);
					screen.notifyChangeData();
				}
			});
		}

		// The remaining callbacks do nothing in this controller.
		@Override
		public void onNewMessageArrive() throws RemoteException {
		}

		@Override
		public void onSendFail() throws RemoteException {
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) throws RemoteException {
		}

		@Override
		public void onGroupQuit(int type) throws RemoteException {
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
		}

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
		}
	};

	private final class ChatServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Tells the service which chat is open and then registers for its messages; a
				// failure is only logged, and the service stays bound without callbacks.
				iCommunicationService.setChatId(chatid, CHATTYPE);
				iCommunicationService.registerChatMessage(mCallback);
			} catch (RemoteException e) {
				LogHelper.e(TAG, "onServiceConnected", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, sends report result 1 until the service connects again.
			iCommunicationService = null;
		}
	}
}
