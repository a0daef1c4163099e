/*
 * Backs a chat screen with one platform, identified by pid, for the given user. init loads the
 * title, binds CommunicationService and starts a PlatformMessageSender thread. sendTextMessage
 * saves each outgoing message and queues it, and the thread sends it once the service proxy
 * exists, then shows it and updates the conversation list. Incoming notices reach
 * platformCallback, which reloads the stored message by id and shows it. The sender's queue is the
 * lock shared by callers, the service connection and the thread; destroy stops the thread and
 * unbinds.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.model.ChatAttachment;
import com.evlenor.ecloud.ec.model.PlatformChat;
import com.evlenor.ecloud.ec.model.TextMessage;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IPlatformMessageCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.ui.PlatformChatScreen;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class PlatformChatController {
	private Context mContext;
	private PlatFormDao platformDAO;
	private ICommunicationService iCommunicationService;
	private int pid;
	private int userid;
	private PlatformMessageSender messageSender;
	private PlatformChatScreen screen;
	private ChatDAO chatDAO;

	public interface PlatformSendListener {
		public void sendComplete();
	}

	public PlatformChatController(Context context, PlatformChatScreen screen) {
		this.mContext = context;
		this.screen = screen;
		this.platformDAO = PlatFormDao.getInstance();
		this.chatDAO = ChatDAO.getInstance();
	}

	private PlatformChatServiceConnection mPlatformServiceConnection;

	/**
	 * Must run before other methods: it sets pid and userid, which every query uses, and creates
	 * messageSender, which onServiceConnected and destroy use.
	 */
	public void init(int pid, int userid) {
		this.pid = pid;
		this.userid = userid;
		String title = platformDAO.getTitleByID(pid);
		screen.setTitle(title);
		
		Intent intent = new Intent(mContext, CommunicationService.class);
		mPlatformServiceConnection = new PlatformChatServiceConnection();
		mContext.bindService(intent, mPlatformServiceConnection,
				Context.BIND_AUTO_CREATE);
		
		messageSender = new PlatformMessageSender();
		messageSender.start();
		
		
	}

	/**
	 * 加载对话数据
	 */
	public List<PlatformChat> loadChatDate() {
		return platformDAO.getPlatformChat(pid, userid);
	}
	/**
	 * 发送消息成功后，更新首页聊天列表
	 */
	private void updateConversation(TextMessage message){
		// Keeps one conversation-list row under a fixed chat id: an existing row gets the new text
		// and time, otherwise a row is created.
		boolean isExist = chatDAO.existChat("0000000000000000000", userid);
		if(isExist){
			chatDAO.updateChat(message.getContent(), message.getCreatetime(), "0000000000000000000", 0, userid);
		}else{
			ChatModel chatModel = new ChatModel();
			chatModel.setChatid("0000000000000000000");
			chatModel.setChattime(message.getCreatetime());
			chatModel.setChattype(1);
			chatModel.setSubject(mContext.getResources().getString(R.string.org_header_name));
			chatModel.setContent(message.getContent());
			chatModel.setGrouptype(0);
			chatModel.setSelfid(userid);
			// fromuser was set from pid in sendTextMessage, so parsing it gives pid as the creator
			// id.
			int platformid = Integer.valueOf(message.getFromuser());
			chatModel.setCreatorid(platformid);
			chatModel.setContenttype(0);
			chatDAO.saveChat(chatModel);
		}
		platformDAO.updateUnReadCount(pid,userid);
	}
	/**
	 * 发送文本消息
	 */
	public void sendTextMessage(String value) {
		TextMessage message = new TextMessage();
		message.setContent(value);
		message.setContenttype("text");
		// Seconds since the epoch, truncated to int.
		message.setCreatetime((int)(System.currentTimeMillis() / 1000));
		message.setFromuser(String.valueOf(pid));
		message.setTouser(String.valueOf(pid));
		message.setFromOrTo(2);
		long messageId = platformDAO.savePlatformChat(message, userid);
		// Only messages saved with a positive row id are queued; a failed save leaves nothing to
		// send.
		if(messageId > 0){
			messageSender.notifySendMessage(message);
		}
	}

	public void deleteMessage(PlatformChat message) {
		platformDAO.deleteMessage(message.getId());
		// Only news messages have attachment files removed, and only those still on disk.
		if(message.getMsgType().equals("news")){
			for(ChatAttachment item : message.getChatAttachs()){
				File attachFile = new File(item.getAttachpath());
				if(attachFile.exists()){
					attachFile.delete();
				}
			}
		}
	}

	
	private IPlatformMessageCallback.Stub platformCallback = new IPlatformMessageCallback.Stub() {

		@Override
		public void onPlatformMessageRsp(int statusCode) throws RemoteException {
		}

		@Override
		public void onPlatformMessageNotice(String fromid, long messageid)
				throws RemoteException {
			// A non-positive id is ignored; fromid is not used.
			if (messageid > 0) {
				PlatformChat model = platformDAO.getLatestPlatformChatContent(messageid, userid);
				platformDAO.updateUnReadCount(pid, userid);
				screen.notifyDataChanged(model);
			}
		}
	};

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterPlatformMessage(platformCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		messageSender.stopSendMessage();
		mContext.unbindService(mPlatformServiceConnection);
	}

	private final class PlatformChatServiceConnection implements
			ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				// notifyAll requires holding the queue monitor; the wakeup releases messages
				// queued while the service was unbound.
				synchronized (messageSender.queue) {
					// The sender takes a wakeup with an empty queue as a stop request.
					if (!messageSender.queue.isEmpty()) {
						messageSender.queue.notifyAll();
					}
				}
				iCommunicationService.registerPlatformMessage(platformCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService
						.unregisterPlatformMessage(platformCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends one message at a time while holding the queue lock for the whole remote call, so
	 * notifySendMessage and stopSendMessage block until a send in progress returns.
	 */
	private class PlatformMessageSender extends Thread {
		private boolean isRunning = true;
		private Vector<TextMessage> queue;
		private TextMessage message;

		public PlatformMessageSender() {
			this.queue = new Vector<TextMessage>();
		}

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					if (!queue.isEmpty()) {
						// Queued messages wait here until onServiceConnected wakes the thread;
						// continue rechecks isRunning first.
						if (iCommunicationService == null) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								break;
							}
							continue;
						}
						// Removed before sending, so a RemoteException drops it from the queue
						// without retry or screen update, while its saved row remains.
						message = queue.remove(0);
						try {
							iCommunicationService.sendPlatformRes(message.getContent(), pid);
							PlatformChat chat = new PlatformChat();
							chat.setChattime(message.getCreatetime());
							chat.setContent(message.getContent());
							chat.setFromToflag(2);
							chat.setMsgType(message.getContenttype());
							chat.setNewflag(1);
							chat.setPid(pid);
							chat.setStatus(0);
							chat.setUserid(userid);
							screen.notifyDataChanged(chat);
							updateConversation(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						isRunning = false;
						break;
					}
				}
			}
		};

		public void notifySendMessage(TextMessage value) {
			synchronized (queue) {
				queue.add(value);
				queue.notifyAll();
			}
		}

		/**
		 * Messages still queued are not sent: run ends through the empty-queue branch or at the
		 * next while check.
		 */
		public void stopSendMessage() {
			synchronized (queue) {
				isRunning = false;
				queue.notifyAll();
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

	}

}
