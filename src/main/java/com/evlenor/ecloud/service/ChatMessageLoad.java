/*
 * Runs as a background thread that takes load requests from a queue, fills a list of chat messages
 * from the local ChatDAO and hands it to the listener. Callers queue work with notifyContentLoad,
 * which wakes the run loop, and stopLoad clears isRunning and wakes it so the loop exits. For
 * types 0 and 1, after the callback the thread asks RcSyncMsgUtil for remote messages, picking the
 * start time from trust-interval checks. The contentid set and lastDate carry over between
 * requests, and loadComplete is called on this thread, not the caller's.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.rcsync.RcSyncMsgUtil;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * 聊天消息加载
 * @ClassName: ChatMessageLoad
 */
public class ChatMessageLoad extends Thread {

	static {
		// Runs once when the class is initialised, before any instance exists; if the library
		// cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("romote_msg");
	}

	/**
	 * Gap in seconds: with lastDate 1000, a single message at 1181 (gap 181) moves lastDate to
	 * 1181, while one at 1150 leaves it at 1000.
	 */
	private static final int INTERVAL = 180; // 超过180秒
	private ArrayList<ChatContentModel> chatList;
	private boolean isRunning = true;
	private String TAG = "ChatMessageLoad";
	private ChatDAO chatDAO = ChatDAO.getInstance();
	/**
	 * Guarded by synchronizing on the queue itself, which is also the monitor for wait and
	 * notifyAll.
	 */
	private Vector<LoadModel> queue = new Vector<LoadModel>();
	private LoadMessageLisenter lisenter;
	private String chatid;
	private int userid;
	/**
	 * Passed to every DAO load and checked for types 2 and 3, so a single-message request for an
	 * id already in the set adds nothing.
	 */
	private HashSet<Integer> contentid = new HashSet<Integer>();
	// -- 获取时间行
	private int lastDate = 0;
	private int chattype;

	/**
	 * The meaning of parameter depends on type: a message count for 0, the argument to
	 * loadChatContents for 1, and a content id for 2 and 3.
	 */
	public class LoadModel {
		// 0 加载最新消息，1 下拉加载更多，2/3 加载单条消息
		public int type;
		public int parameter;
	}

	public interface LoadMessageLisenter {
		/**
		 * 加载完成回调
		 */
		void loadComplete(int type, ArrayList<ChatContentModel> loadList);
	}

	public ChatMessageLoad(String chatid, int userid, int chattype, LoadMessageLisenter lisenter) {
		this.userid = userid;
		this.chatid = chatid;
		this.lisenter = lisenter;
		this.chattype = chattype;
	}

	@Override
	public void run() {
		// Requests are handled in FIFO order; the DAO work and callbacks run outside the lock so
		// notifyContentLoad is not blocked meanwhile. Requests still queued when isRunning turns
		// false are dropped.
		while (isRunning) {
			LoadModel model = null;
			int pageSize = 20;
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					} else {
						break;
					}
				}
				// An empty queue after waking means stopLoad (or a spurious wake-up) woke the
				// thread, and either way the loop ends here.
				if (!queue.isEmpty()) {
					model = queue.remove(0);
				} else {
					isRunning = false;
					break;
				}
			}
			if (model != null) {
					// A new list per request, so a list already handed to loadComplete is not
					// cleared or appended to by later requests.
					chatList = new ArrayList<ChatContentModel>();
					// userid 0 becomes the login id; userid 5 with login id 7 becomes 7; with
					// login id 0, userid 5 is kept.
					if (userid == 0 || (userid != ECloudApp.i().getLoginInfo().getUserid() && ECloudApp.i().getLoginInfo()
							.getUserid() > 0)) {
						LogHelper.test("IMChatController ------checkUserid---userid="
								+ userid + ",ECloudApp.i().getLoginInfo().getUserid()="
								+ ECloudApp.i().getLoginInfo().getUserid());
						userid = ECloudApp.i().getLoginInfo().getUserid();
					}

					if (model.type == 0) {// 20条消息
						// Below 20 the page stays at 20; a parameter of 30 gives 35.
						if (model.parameter >= 20) {
							pageSize = model.parameter + 5;
						}
						chatDAO.loadNewChatContent(chatid, userid, chatList, pageSize, contentid);
						// Set only once, from the last row of the first non-empty load.
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1).getChattime();
						}
						
						LogHelper.test(TAG + "  lisenter.loadComplete---1---chatList.size()="
								+ chatList.size());
						// The listener gets the local rows before any remote sync is started.
						lisenter.loadComplete(model.type, chatList);
						
						// 本地无消息时从服务器加载
						if (chatList.size() == 0) {
							LogHelper.test(TAG + ",加载新消息-ECloudApp.i().sync_msg_login_time="
									+ ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid
									+ ",chattype=" + chattype);
							// isCheckTrust is static, so clearing it affects every instance and
							// caller of RcSyncMsgUtil.
							RcSyncMsgUtil.isCheckTrust = false;
							RcSyncMsgUtil.loadRomoteMsg(ECloudApp.i().sync_msg_login_time,
									0, 0, chatid, chattype);
						} else {
							if ((chatList.size() - 1) < 0) {
								return;
							}
							ChatContentModel lastChatContentModel = chatList.get(chatList.size() - 1);
							int end_time = lastChatContentModel.getChattime();
							// If the span from login time to the last local message is not
							// trusted, the remote load starts at login time; otherwise it starts
							// at that message's time. Only the trusted branch clears isCheckTrust.
							boolean isTrustInterval = RcSyncMsgUtil.isTrustInterval(chatid,
									String.valueOf(ECloudApp.i().sync_msg_login_time),
									String.valueOf(end_time), false);
							LogHelper.test(TAG + ",加载新消息-isTrustInterval="
									+ isTrustInterval + ",chatid=" + chatid + ",start_time="
									+ ECloudApp.i().sync_msg_login_time + ",end_time="
									+ end_time);
							if (!isTrustInterval) { // 本地时间未同步----更新数据
								LogHelper.test(TAG + ",加载新消息-end_time=" + end_time
										+ ",chatid=" + chatid + ",chattype=" + chattype
										+ ",lastChatContentModel.getMsgid()=" + lastChatContentModel.getMsgid());
								RcSyncMsgUtil.loadRomoteMsg(ECloudApp.i().sync_msg_login_time,
										0, 0, chatid, chattype);
							} else {
								LogHelper.test(TAG + ",加载新消息-ECloudApp.i().sync_msg_login_time="
										+ ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid
										+ ",chattype=" + chattype);
								RcSyncMsgUtil.isCheckTrust = false;
								RcSyncMsgUtil.loadRomoteMsg(end_time, 0, 0, chatid, chattype);
							}
						}
					} else if (model.type == 1) { // 下拉加载更多
						chatDAO.loadChatContents(chatid, userid, model.parameter, chatList, contentid);
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1).getChattime();

						}
						lisenter.loadComplete(model.type, chatList);
						LogHelper.test(TAG + "  lisenter.loadComplete---2-chatList.size()="
								+ chatList.size());

						// 滑动到顶端--从服务器获取第一条消息以后的历史消息
						if (chatList.size() == 0) {
							// With no older local rows the remote start is the first stored
							// record's time, falling back to login time when that time is 0, or 0
							// when no valid record exists.
							ChatContentModel chatModel = ChatDAO.getInstance().getFirstChatRecord(
									String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),
									chatid);
							int msg_time = 0;
							if (ValidUtils.isValid(chatModel)) {
								msg_time = chatModel.getChattime();
								if (msg_time == 0) {
									msg_time = ECloudApp.i().sync_msg_login_time;// 登陆时间做开始时间
								}
								chatModel.getMsgid();
								LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time="
										+ ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid
										+ ",chattype=" + chattype + ",msg_time=" + msg_time);
							}
							RcSyncMsgUtil.isCheckTrust = false;
							RcSyncMsgUtil.loadRomoteMsg(msg_time, 0, 0, chatid, chattype);
						} else {
							if ((chatList.size() - 1) < 0) {
								return;
							}
							ChatContentModel firstChatContentModel = chatList.get(0);
							ChatContentModel lastChatContentModel = chatList.get(chatList.size() - 1);
							int start_time = lastChatContentModel.getChattime();
							int end_time = firstChatContentModel.getChattime();
							// Two checks: login time to start_time, then start_time to end_time.
							// Both trusted loads from end_time, only the first trusted loads from
							// start_time, and a first failure loads from login time.
							boolean isTrustInterval = RcSyncMsgUtil.isTrustInterval(chatid,
									String.valueOf(ECloudApp.i().sync_msg_login_time),
									String.valueOf(start_time), true);
							if (isTrustInterval) {
								isTrustInterval = RcSyncMsgUtil.isTrustInterval(chatid,
										String.valueOf(start_time), String.valueOf(end_time), true);
								LogHelper.test(TAG + ",下拉加载-isTrustInterval="
										+ isTrustInterval + ",chatid=" + chatid + ",start_time="
										+ start_time + ",end_time=" + end_time);
								if (isTrustInterval) {
									LogHelper.test(TAG + ",下拉加载-end_time=" + end_time
											+ ",chatid=" + chatid + ",chattype=" + chattype
											+ ",lastChatContentModel.getMsgid()=" + lastChatContentModel.getMsgid());
									RcSyncMsgUtil.isCheckTrust = false;
									RcSyncMsgUtil.loadRomoteMsg(end_time, 0, 0, chatid, chattype);
								} else {
									LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time="
											+ ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid
											+ ",chattype=" + chattype);
									RcSyncMsgUtil.isCheckTrust = false;
									RcSyncMsgUtil.loadRomoteMsg(start_time, 0, 0, chatid, chattype);
								}
							} else {
								LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time="
										+ ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid
										+ ",chattype=" + chattype);
								RcSyncMsgUtil.isCheckTrust = false;
								RcSyncMsgUtil.loadRomoteMsg(ECloudApp.i().sync_msg_login_time,
										0, 0, chatid, chattype);
							}
						}

					} else if (model.type == 2 || model.type == 3) {
						// Recording the id before loading makes a repeated request for the same
						// message a no-op.
						if (!contentid.contains(model.parameter)) {
							contentid.add(model.parameter);
							ChatContentModel contentModel = new ChatContentModel();
							chatDAO.loadChatContent(model.parameter, contentModel);
							int _chattime = contentModel.getChattime();
							// The date label is derived from lastDate and this message's time.
							String chatdate = ChatDAO.getLastDate(
									lastDate, _chattime);
							contentModel.setChatdate(chatdate);
							chatList.add(contentModel);
							if (_chattime - lastDate > INTERVAL || lastDate == 0) {
								lastDate = _chattime;
							}
						}
						// Called even for a duplicate id, in which case the list is empty.
						lisenter.loadComplete(model.type, chatList);
						LogHelper.test(TAG + "  lisenter.loadComplete---3-chatList.size()="
								+ chatList.size());
					}
			}
		}

	}

	/**
	 * Appends under the queue lock and wakes the run loop.
	 */
	public void notifyContentLoad(LoadModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}

	/**
	 * Holding the lock means the flag change cannot slip in between the loop's empty check and its
	 * wait.
	 */
	public void stopLoad() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}
}
