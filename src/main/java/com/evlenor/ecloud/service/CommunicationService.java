/*
 * Android service that holds the ECloudMessenger connection and implements CommunicationEvent, so
 * each server event arrives in one of its on... methods. These methods store the event through the
 * DAOs or the app state, pass it to bound clients through the RemoteCallbackLists via broadcast(),
 * and tell other components through Intent broadcasts. Clients reach the public request methods
 * through the CommunicationBinder from onBind; each of these builds an Out message and hands it to
 * messenger.send. login waits for a server-issued key in shared preferences before sending the
 * login request. A successful onLogin starts the keep-alive thread and the organization sync
 * chain, and a lost connection leads to a delayed re-login with the remembered credentials.
 */
package com.evlenor.ecloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.LoginDialogActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.event.CommunicationEvent;
import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0021;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0027;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0037;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0041;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0043;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0045;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0047;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0051;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0055;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0057;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0061;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0069;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0073;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0083;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0085;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0089;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0029;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0097;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0102;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0109;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0113;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0117;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0119;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0121;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0177;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0182;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0186;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0193;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0208;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0351;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.ec.model.PlatformMessage;
import com.evlenor.ecloud.expand.ExpandRecognizer;
import com.evlenor.ecloud.http.request.ChatControlRequest;
import com.evlenor.ecloud.http.request.GetContactGroupRequest;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.PlatformHttpRequest;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.bean.SensitiveWordReqBean;
import com.evlenor.ecloud.http.request.bean.SensitiveWordResultBean;
import com.evlenor.ecloud.im.data.Broadcast;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.model.CompanyInfo;
import com.evlenor.ecloud.model.ContactAck;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.LoginParam;
import com.evlenor.ecloud.model.ReadedNotice;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.model.SpecialMemberModel;
import com.evlenor.ecloud.model.UserDept;
import com.evlenor.ecloud.model.UserRank;
import com.evlenor.ecloud.model.UserRegion;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.model.UserStatusChangeModel;
import com.evlenor.ecloud.model.UserWork;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.model.WhiteMemberModel;
import com.evlenor.ecloud.service.aidl.IBroadcastMessageCallback;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.evlenor.ecloud.service.aidl.IContactUpdateCallback;
import com.evlenor.ecloud.service.aidl.IContactViewCallback;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.service.aidl.IEditPushCallback;
import com.evlenor.ecloud.service.aidl.IEditUserCallback;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.service.aidl.IPlatformMessageCallback;
import com.evlenor.ecloud.service.aidl.IPublicshSheduleCallback;
import com.evlenor.ecloud.service.aidl.IQuitGroupCallback;
import com.evlenor.ecloud.service.aidl.IRoamDataEditCallback;
import com.evlenor.ecloud.service.aidl.IScanLoginCallback;
import com.evlenor.ecloud.service.aidl.IScheduleDeleteCallback;
import com.evlenor.ecloud.service.aidl.IScheduleNoticeCallback;
import com.evlenor.ecloud.service.aidl.IUpdateChatCallback;
import com.evlenor.ecloud.service.aidl.IUserStatusCallback;
import com.evlenor.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.http.request.bean.GroupResponse;
import com.evlenor.ecloud.store.BroadcastDAO;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.store.SensitiveWordDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.bus.Bus;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 后台通信服务：持有与IM服务器的连接(ECloudMessenger)，把服务器事件(CommunicationEvent)分发给
 * 绑定的客户端回调，并替客户端(CommunicationBinder)发出请求。
 */
public class CommunicationService extends Service implements CommunicationEvent {

	private static final String TAG = "CommunicationService";
	/**
	 * Id of the notification channel that notificationBuilder creates on API 26 and later.
	 */
	private static final String NOTIFY_CHANNEL = "im_message";

	/** 本次登录待收取的离线消息总数(In0086) */
	public static int offline_total_msg = 0;

	public ECloudMessenger messenger;
	public SharedPreferences mPrefs;
	/**
	 * 0 before a successful onLogin and again after exitApp.
	 */
	public int userid;
	/**
	 * "" while no chat is open; setChatId sets it, and group events compare group ids against it
	 * to decide whether to notify the open chat.
	 */
	public String currentChatId = "";
	private int currentChatType;

	private ECloudApp app;
	private AliveThread aliveThread;
	private ReceiveChatMessage receiveChatMessage;
	private ExpandRecognizer expandRecognizer;
	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private ChangeEmployeeSync changeEmployeeSync;
	private AlbumChangeListSync albumChangeListSync;
	private NotificationManager notificationManager;

	/** 应用界面都已退到后台 */
	private boolean chatBackground = false;
	/** 发送中的消息: 消息ID -> 本地消息行ID */
	private final HashMap<Long, Integer> sendingMessages = new HashMap<Long, Integer>();
	/** 电脑端登录状态通知，注销电脑端时回送其uuid */
	private UserStatusChangeModel computerStatus;
	/**
	 * Saved in onLogin and reused by updateContact, refreshContacts, onCompLastTimeNotice and the
	 * last-page timestamp saves; null before the first successful login.
	 */
	private LoginParam loginParam;
	/**
	 * Incremented before each use in sendPlatformMsg, so the first request uses 1.
	 */
	private int platformSequence = 0;
	/** 本次登录的帐号，断线重连时使用 */
	private String loginName;
	/**
	 * Cleared by exitApp; reconnect does nothing while loginName is null.
	 */
	private String loginPwd;

	/**
	 * One RemoteCallbackList per client callback interface; broadcast() walks each list when an
	 * event arrives.
	 */
	public final RemoteCallbackList<IEditPushCallback> editPushCallback = new RemoteCallbackList<IEditPushCallback>();
	public final RemoteCallbackList<IScanLoginCallback> scanLoginCallback = new RemoteCallbackList<IScanLoginCallback>();
	public final RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public final RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	public final RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public final RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public final RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	public final RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	public final RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public final RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	public final RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public final RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public final RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public final RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public final RemoteCallbackList<IScheduleNoticeCallback> scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public final RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	public final RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public final RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	public final RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public final RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();

	/**
	 * Lets broadcast() take lambdas that may throw RemoteException.
	 */
	private interface Call<T extends IInterface> {
		void call(T callback) throws RemoteException;
	}

	/**
	 * 逐个回调已注册的客户端；一个客户端出错不影响其他客户端
	 */
	private <T extends IInterface> void broadcast(RemoteCallbackList<T> list, Call<T> call) {
		// RemoteCallbackList allows only one broadcast in progress at a time, so callers from
		// different threads are serialized on the list. A RemoteException from one client is
		// caught so the remaining clients still get the call, and finishBroadcast in finally runs
		// even if a callback throws another exception.
		synchronized (list) {
			int n = list.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					try {
						call.call(list.getBroadcastItem(i));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} finally {
				list.finishBroadcast();
			}
		}
	}

	/**
	 * Sends an implicit broadcast that carries only the action, with no extras.
	 */
	private void sendIMBroadcast(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = ECloudApp.i();
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messenger = new ECloudMessenger();
		messenger.setCommunicationEvent(this);
		receiveChatMessage = new ReceiveChatMessage(this);
		expandRecognizer = new ExpandRecognizer(this);
		// 本地没有成员的群(同步会话建的会话、打开时没有成员的聊天)取群信息
		Bus.register(this, "chat_get_info", String.class).subscribe(this::getChatGroupInfo);
		LogHelper.test(TAG + " onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that holds this service.
		return new CommunicationBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Under START_STICKY the system may restart the service with a null intent, which matches
		// none of the actions below.
		String action = intent == null ? null : intent.getAction();
		if ("com.evlenor.ecloud.communication.BACKGROUND".equals(action)) {
			// 有界面在前台，服务转入后台运行
			chatBackground = false;
			// true removes the foreground notification as well.
			stopForeground(true);
		} else if ("com.evlenor.ecloud.communication.FOREGROUND".equals(action)) {
			// 界面都已停止，服务独自在前台接收消息；设置了显示图标时通知栏留一个图标
			chatBackground = true;
			// With showIcon off the service does not enter the foreground.
			if (mPrefs.getBoolean("showIcon", true)) {
				// This ongoing notification uses the id R.string.app_name, which differs from the
				// message notification's id, so setChatId's cancel leaves it in place.
				startForeground(R.string.app_name, notificationBuilder().setSmallIcon(android.R.drawable.stat_notify_chat)
						.setContentTitle(getString(R.string.im_notify_app_name)).setOngoing(true).build());
			}
		} else if ("com.evlenor.ecloud.communication.STOP".equals(action)) {
			// exitApp shuts the session down first; stopSelf then leads to onDestroy, which stops
			// the messenger again and destroys it.
			exitApp();
			stopSelf();
		} else if ("com.evlenor.ecloud.im.downloadapp".equals(action)) {
			downloadApp();
		}
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The Bus subscription and the heartbeat are stopped first, so neither can send through
		// the messenger while it is stopped and destroyed.
		Bus.unregister(this, "chat_get_info");
		stopAlive();
		messenger.stop();
		messenger.destroy();
		super.onDestroy();
	}

	// ------------------------------------------------------------------ 登录与连接

	public boolean login(String loginName, String pwd) {
		// Blocks the calling thread for up to 15 s. true only means the login request was sent,
		// and the result arrives later in onLogin. false means one of three things: no server
		// address is configured, the connection could not start, or no key arrived in time. The
		// credentials are stored before any check, so reconnect can reuse them even if this
		// attempt fails.
		this.loginName = loginName;
		this.loginPwd = pwd;
		// The defaults "" and 0 make the check below fail when no server has been configured.
		String serviceip = mPrefs.getString("serviceip", "");
		int serviceport = mPrefs.getInt("serviceport", 0);
		DBLog.writeLoseMesage(TAG + " login: " + loginName + " " + serviceip + ":" + serviceport);
		if (TextUtils.isEmpty(serviceip) || serviceport == 0) {
			return false;
		}
		// The connecting flag keeps keepAlive from starting another reconnect in the meantime;
		// every failure path below clears it, and onLogin clears it too.
		app.setConnecting(true);
		messenger.stop();
		// 服务器连上后先下发密钥(99)，登录请求要用它加密
		mPrefs.edit().remove("rsaa").remove("rsab").commit();
		if (!messenger.start(serviceip, serviceport)) {
			app.setConnecting(false);
			return false;
		}
		// Polls every 50 ms against elapsedRealtime, which wall-clock changes do not affect. An
		// interrupt ends the wait early and falls through to the check below.
		long deadline = SystemClock.elapsedRealtime() + 15000;
		while (TextUtils.isEmpty(mPrefs.getString("rsab", "")) && SystemClock.elapsedRealtime() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Still no key: the half-open connection is stopped and the attempt reports failure.
		if (TextUtils.isEmpty(mPrefs.getString("rsab", ""))) {
			messenger.stop();
			app.setConnecting(false);
			return false;
		}
		messenger.send(new Out0021(loginName, pwd, app.getCurrentVersion()));
		return true;
	}

	@Override
	public void onLogin(int returnCode, Employee person, LoginParam loginParam) {
		DBLog.writeLoseMesage(TAG + " onLogin: " + returnCode);
		app.setConnecting(false);
		if (returnCode == 0) {
			this.loginParam = loginParam;
			userid = person.getUserid();
			app.getLoginInfo().setUserid(userid);
			app.getLoginInfo().setUsername(person.getUsername());
			app.getLoginInfo().setUsername_en(person.getUsernameEn());
			app.getLoginInfo().setSex(person.getSex());
			app.getLoginInfo().setCompanyid(loginParam.getCompanyID());
			app.getLoginInfo().setSpecialTimeStamp(loginParam.getSpecialTimeStamp());
			app.getLoginInfo().setPurviews(loginParam.getPurview());
			if (loginParam.getPurviewAttr() != null) {
				app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());
			}
			app.setServerCurrentTime(loginParam.getServercurrenttime());
			app.sync_msg_login_time = loginParam.getServercurrenttime();
			app.setElapsedRealtime(SystemClock.elapsedRealtime());
			app.setConnect(true);
			app.setRepeatLogin(false);
			app.setForbidden(false);
			app.isLoginSuccess = true;
			// The "started" flag and userid are persisted; exitApp sets "started" back to false.
			mPrefs.edit().putBoolean("started", true).putInt("userid", userid).commit();
			OrganizationDAO.getInstance().saveLoginInfo(person);

			// After login the heartbeat starts, the Out0083 and Out0085 requests go out and an
			// incremental organization sync begins. Contact groups, the limited chat list,
			// sensitive words and platform auth are fetched, and the online broadcast is sent
			// last.
			startAlive();
			messenger.send(new Out0083());
			messenger.send(new Out0085(userid));
			syncOrganization(loginParam, false);
			GetContactGroupRequest.getContactGroup(String.valueOf(userid), new ContactGroupSyncCallback(this));
			ChatControlRequest.getInstance().getLimitedList(new EmptyChatControlListener(this));
			syncSensitiveWords();
			PlatformHttpRequest.platformAuth();
			sendIMBroadcast("com.evlenor.ecloud.im.online");
		} else {
			messenger.stop();
		}
		final int code = returnCode;
		broadcast(loginCallbacks, callback -> callback.onLogin(code));
	}

	/** 下载敏感词列表 */
	private void syncSensitiveWords() {
		// The request body is a bean with an empty ext field. The response's "list" field is
		// parsed into SensitiveWordResultBean entries. A missing field gives "", which Gson parses
		// to null, so nothing is saved in that case. Failures are only logged.
		SensitiveWordReqBean bean = new SensitiveWordReqBean();
		bean.setExt("");
		final Gson gson = new Gson();
		Net.enqueue(RequestFactory.sensitiveWordsReq(gson.toJson(bean)), String.class).subscribe(result -> {
			ArrayList<SensitiveWordResultBean> words = gson.fromJson(new JSONObject(result).optString("list"),
					new SensitiveWordListType(this).getType());
			if (words != null) {
				SensitiveWordDAO.getInstance().saveSensitiveWordsList(words);
			}
		}, throwable -> DBLog.writeLoseMesage(TAG + " sensitive words: " + throwable.getMessage()));
	}

	private void startAlive() {
		// Any running heartbeat thread is stopped first, so only one runs at a time.
		stopAlive();
		aliveThread = new AliveThread(this);
		aliveThread.start();
	}

	private void stopAlive() {
		if (aliveThread != null) {
			aliveThread.stopAlive();
			aliveThread = null;
		}
	}

	/** 心跳(AliveThread 每60秒调用)；断线时改为重新登录 */
	public void keepAlive() {
		// Connected: sends the Out0027 heartbeat. Disconnected and no login in progress: schedules
		// a reconnect, which itself does nothing without saved credentials.
		if (app.isConnect()) {
			messenger.send(new Out0027(userid));
		} else if (!app.isConnecting()) {
			reconnect();
		}
	}

	@Override
	public void onAlive(int result) {
		LogHelper.test(TAG + " onAlive: " + result);
	}

	@Override
	public void onServTime(int reqId, int servTime) {
		// Keeps the server-time and elapsedRealtime pair in step, as onLogin does.
		app.setServerCurrentTime(servTime);
		app.setElapsedRealtime(SystemClock.elapsedRealtime());
	}

	@Override
	public void onDisconnected() {
		DBLog.writeLoseMesage(TAG + " onDisconnected");
		// The heartbeat thread is left running, so keepAlive keeps reaching reconnect while the
		// connection stays down.
		messenger.stop();
		app.setConnect(false);
		app.isLoginSuccess = false;
		sendIMBroadcast("com.evlenor.ecloud.im.disconnect");
		reconnect();
	}

	/**
	 * 断线重连：5秒后用本次登录的帐号重新登录；已退出、被挤下线或被禁用时不再重连
	 */
	private void reconnect() {
		// Credentials are captured now and checked again after a 5 s sleep on a new thread, so the
		// caller is not blocked. The login goes ahead only if the account is unchanged and the app
		// is not connected, kicked, forbidden or logged out. Example: if exitApp runs during the
		// sleep, loginName becomes null, name.equals(null) is false, and no login happens.
		final String name = loginName;
		final String pwd = loginPwd;
		if (name == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(5000);
				if (name.equals(loginName) && !app.isConnect() && !app.isRepeatLogin() && !app.isForbidden()
						&& !app.isLogout()) {
					sendIMBroadcast("com.evlenor.ecloud.im.reconnect");
					login(name, pwd);
				}
			}
		}).start();
	}

	/** 被其他终端登录挤下线(In0184) */
	@Override
	public void onUserRelogin(int userId, int loginType) {
		// repeatLogin is set first, which stops any pending reconnect from logging in again. The
		// login prompt needs FLAG_ACTIVITY_NEW_TASK because it is started from a Service context.
		DBLog.writeLoseMesage(TAG + " onUserRelogin: " + userId + "," + loginType);
		app.setRepeatLogin(true);
		stopAlive();
		messenger.stop();
		app.setConnect(false);
		sendIMBroadcast("com.evlenor.ecloud.im.disconnect");
		// 提示重新登录
		Intent relogin = new Intent(this, LoginDialogActivity.class);
		relogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(relogin);
	}

	/** 帐号被禁用(In0185) */
	@Override
	public void onForbidden(int userId) {
		// Like a forced logout but with no prompt; the forbidden flag blocks reconnect.
		DBLog.writeLoseMesage(TAG + " onForbidden: " + userId);
		app.setForbidden(true);
		stopAlive();
		messenger.stop();
		app.setConnect(false);
		sendIMBroadcast("com.evlenor.ecloud.im.disconnect");
	}

	@Override
	public void exceptionCaught(int functionNo, MessageNotSendException e) {
		// The failed outgoing message is handed to messageError.
		DBLog.writeLoseMesage(TAG + " exceptionCaught: " + functionNo + "," + e.getMessage());
		messageError(e.getECloudMessage());
	}

	@Override
	public void messageError(OutgoingMessage outgoingMessage) {
		// Only failed chat sends (Out0061) reach the clients, as onSendFail; other failed messages
		// are dropped here.
		if (outgoingMessage instanceof Out0061) {
			broadcast(chatMessageCallback, callback -> callback.onSendFail());
		}
	}

	/** 退出登录：通知服务器下线并断开 */
	public void exitApp() {
		// Stops the heartbeat before the connection, forgets the credentials, the user, the open
		// chat and the pending sends, and clears the persisted "started" flag.
		stopAlive();
		messenger.stop();
		app.setConnect(false);
		app.isLoginSuccess = false;
		loginName = null;
		loginPwd = null;
		userid = 0;
		currentChatId = "";
		sendingMessages.clear();
		mPrefs.edit().putBoolean("started", false).commit();
	}

	// ------------------------------------------------------------------ 组织架构同步

	public void updateContact() {
		// Both methods do nothing before the first login; updateContact syncs incrementally and
		// refreshContacts syncs everything.
		if (loginParam != null) {
			syncOrganization(loginParam, false);
		}
	}

	public void refreshContacts() {
		if (loginParam != null) {
			syncOrganization(loginParam, true);
		}
	}

	/**
	 * 与本地公司信息的时间戳比较，依次同步部门、人员部门关系、变更人员；full为true时全量同步
	 */
	private void syncOrganization(final LoginParam param, final boolean full) {
		// The company id is set before loadCompanyInfo so that the stored timestamps loaded belong
		// to this company.
		final int companyid = param.getCompanyID();
		final CompanyInfo info = app.getCompanyInfo();
		info.setcompanyid(companyid);
		OrganizationDAO.getInstance().loadCompanyInfo(info);
		// full uses 0 as every local timestamp, so any non-zero server timestamp triggers a
		// download and every request asks from time 0. Example: stored dtimestamp 500 and server
		// 500 means an incremental sync skips departments, while a full sync sees 0 ≠ 500 and
		// fetches them from 0.
		final int dtime = full ? 0 : info.getdupdatetime();
		final int dutime = full ? 0 : info.getduupdatetime();
		final int utime = full ? 0 : info.getuupdatetme();
		// 职级、职务、地区: 时间戳不同则下载
		if (param.getRanktimestamp() != (full ? 0 : info.geteranktime())) {
			messenger.send(new Out0117(userid, companyid, full ? 0 : info.geteranktime()));
		}
		if (param.getProtimestamp() != (full ? 0 : info.getpositiontime())) {
			messenger.send(new Out0119(userid, companyid, full ? 0 : info.getpositiontime()));
		}
		if (param.getAreatimestamp() != (full ? 0 : info.getregiontime())) {
			messenger.send(new Out0121(userid, companyid, full ? 0 : info.getregiontime()));
		}

		// Departments, then user–department links, then changed employees run in a fixed chain;
		// the runnables are declared last to first because each one refers to the next. Each step
		// either starts a worker whose completion runs the next step, or runs the next step at
		// once when its timestamp is unchanged.
		final Runnable changeStep = new Runnable() {
			@Override
			public void run() {
				if (param.getUtimestamp() != utime) {
					// The changed-employee worker starts and, when it completes, looks up frequent
					// contacts flagged for update and requests each one's details with info type
					// 1.
					changeEmployeeSync = new ChangeEmployeeSync(param.getUtimestamp(), mPrefs);
					changeEmployeeSync.setCompleteCallback(new SynsCompleteCallback() {
						@Override
						public void onSynsComplete() {
							// 变更过的常用联系人重新获取详细信息
							HashSet<Integer> needUpdate = new HashSet<Integer>();
							OrganizationDAO.getInstance().getNeedUpdateUser(userid, needUpdate);
							for (int id : needUpdate) {
								getContactInfo(id, 1);
							}
						}
					});
					changeEmployeeSync.start();
					messenger.send(new Out0041(userid, companyid, utime));
				} else {
					// Download step 0 is set and broadcast only on this path, when there are no
					// changed employees to download.
					app.SetOrgDownloadStep(0);
					Intent intent = new Intent("com.evlenor.ecloud.im.download.step");
					intent.putExtra("step", 0);
					sendBroadcast(intent);
				}
			}
		};
		final Runnable userDeptStep = new Runnable() {
			@Override
			public void run() {
				if (param.getDutimestamp() != dutime) {
					// Each worker field is assigned before its request is sent, so the matching
					// on...Download handler finds it when replies arrive.
					employeeDeptSync = new EmployeeDeptSync(userid, companyid, param.getDutimestamp(), mPrefs);
					employeeDeptSync.setCompleteCallback(new SynsCompleteCallback() {
						@Override
						public void onSynsComplete() {
							changeStep.run();
						}
					});
					employeeDeptSync.start();
					messenger.send(new Out0043(userid, companyid, dutime));
				} else {
					changeStep.run();
				}
			}
		};
		// The chain starts here; the rank, position and region requests above run outside it.
		if (param.getDtimestamp() != dtime) {
			deptSync = new DeptSync(companyid, param.getDtimestamp(), mPrefs);
			deptSync.setCompleteCallback(new SynsCompleteCallback() {
				@Override
				public void onSynsComplete() {
					userDeptStep.run();
				}
			});
			deptSync.start();
			messenger.send(new Out0037(userid, companyid, dtime));
		} else {
			userDeptStep.run();
		}
	}

	@Override
	public void onDeptDownload(ArrayList<DeptInfo> deptList, boolean isFor) {
		// Pages go to the worker created by syncOrganization and are ignored when no worker
		// exists; the two handlers below work the same way.
		if (deptSync != null) {
			deptSync.syncDept(deptList, isFor);
		}
	}

	@Override
	public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean isFor) {
		if (employeeDeptSync != null) {
			employeeDeptSync.syncEmployeeDept(userDepts, isFor);
		}
	}

	@Override
	public void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployeeList, boolean isFor) {
		if (changeEmployeeSync != null) {
			changeEmployeeSync.syncEmployee(changeEmployeeList, isFor);
		}
	}

	@Override
	public void onAlbumChangeList(int result, HashMap<Integer, Integer> resultVersionMap, boolean is_for) {
		// A new album worker is created and started when none exists or the last one is no longer
		// alive; each page is then handed to it.
		if (albumChangeListSync == null || !albumChangeListSync.isAlive()) {
			albumChangeListSync = new AlbumChangeListSync(app.getServerCurrentTime());
			albumChangeListSync.start();
		}
		albumChangeListSync.syncAlbum(resultVersionMap, is_for);
	}

	@Override
	public void onCompLastTimeNotice(int companyId, int dtimestamp, int dutimestamp, int utimestamp, int vgutimestamp) {
		// Only applies to the logged-in company after login. It updates the four timestamps kept
		// in loginParam and runs an incremental sync; the rank, position and region timestamps
		// stay as they were.
		if (loginParam != null && companyId == loginParam.getCompanyID()) {
			loginParam.setDtimestamp(dtimestamp);
			loginParam.setDutimestamp(dutimestamp);
			loginParam.setUtimestamp(utimestamp);
			loginParam.setVgutimestamp(vgutimestamp);
			syncOrganization(loginParam, false);
		}
	}

	@Override
	public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
		// Only the timestamp is forwarded; entireUpdateDone later acknowledges it with Out0193.
		Intent intent = new Intent("com.evlenor.ecloud.im.entireupdate.notice");
		intent.putExtra("timeStamp", timeStamp);
		sendBroadcast(intent);
	}

	public void entireUpdateDone(int userid, int entireUpdateTimestamp) {
		messenger.send(new Out0193(userid, entireUpdateTimestamp));
	}

	@Override
	public void onEmployeeInfoDownload(int result, int updatealbum, Employee person) {
		// The employee is stored only when result is 0 and a person came back; clients get the
		// result either way.
		if (result == 0 && person != null) {
			OrganizationDAO.getInstance().updateEmployee(person);
		}
		broadcast(contactInfoCallback, callback -> callback.onGetContactInfo(result));
	}

	public void getContactInfo(int id, int infotype) {
		messenger.send(new Out0045(id, infotype));
	}

	@Override
	public void onUpdateUserRank(int currentPage, ArrayList<UserRank> userRanks) {
		// Each page is saved as it arrives, and the stored rank timestamp moves forward only after
		// the last page. A download cut off midway therefore still differs from the server at the
		// next sync and is repeated. Position and region below follow the same rule.
		OrganizationDAO.getInstance().updateRank(userRanks, app.getLoginInfo().getCompanyid());
		// currentPage is the page number the server gave (In0118/0120/0122): 0 is the last page
		if (currentPage == 0 && loginParam != null) {
			app.getCompanyInfo().seteranktime(loginParam.getRanktimestamp());
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
	}

	@Override
	public void onUpdateUserWork(int currentPage, ArrayList<UserWork> workList) {
		OrganizationDAO.getInstance().updateWork(workList, app.getLoginInfo().getCompanyid());
		if (currentPage == 0 && loginParam != null) {
			app.getCompanyInfo().setpositiontime(loginParam.getProtimestamp());
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
	}

	@Override
	public void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> userRegions) {
		OrganizationDAO.getInstance().updateRegion(userRegions, app.getLoginInfo().getCompanyid());
		if (currentPage == 0 && loginParam != null) {
			app.getCompanyInfo().setregiontime(loginParam.getAreatimestamp());
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
	}

	@Override
	public void onSpecialListGet(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialMembers, List<WhiteMemberModel> whiteMembers) {
		app.getLoginInfo().setSpecialTimeStamp(timeStamp);
		// operType 0 adds or replaces specialId → hideType in the app's map; any other value
		// removes the id.
		for (SpecialMemberModel special : specialMembers) {
			if (special.getOperType() == 0) {
				app.getSpecialUserList().put(special.getSpecialId(), special.getHideType());
			} else {
				app.getSpecialUserList().remove(special.getSpecialId());
			}
		}
	}

	@Override
	public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialMembers, List<WhiteMemberModel> whiteMembers, long messageId) {
		onSpecialListGet(timeStamp, whiteTimeStamp, specialMembers, whiteMembers);
	}

	// ------------------------------------------------------------------ 个人资料

	public void editUserInfo(int type, String value) {
		// Out0029 carries the user, the edit type and the new value.
		messenger.send(new Out0029(userid, type, value));
	}

	@Override
	public void onUserInfoEdit(int reqId, int result, final String username) {
		// reqId is reported to the clients as the edit type.
		final int type = reqId;
		final int code = result;
		broadcast(editUserInfoCallback, callback -> callback.onSuccess(type, code, username));
	}

	@Override
	public void onUserInfoEditNotice(int contactId, int type, String value) {
		// Conversation clients reload; the notice's contents are not stored here.
		broadcast(conversationCallback, callback -> callback.onReload());
	}

	// ------------------------------------------------------------------ 在线状态

	public void pullStatus(int pullkind, List<String> chatids) {
		messenger.send(new Out0182(app.getLoginInfo().getCompanyid(), userid, pullkind, chatids));
	}

	@Override
	public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
		// Each status is cached in the app first, then the same map goes to the status,
		// conversation and chat clients.
		for (Map.Entry<Integer, UserStatus> entry : userStatus.entrySet()) {
			app.setUserStatus(entry.getKey(), entry.getValue());
		}
		final HashMap<Integer, UserStatus> users = userStatus;
		broadcast(userStatusCallback, callback -> callback.onUserStatusChange(users));
		broadcast(conversationCallback, callback -> callback.onUserStatusChange(users));
		broadcast(chatMessageCallback, callback -> callback.onUserStatusChange(users));
	}

	@Override
	public void onEmployeeStateGet(HashMap<Integer, UserStatus> uesrState, int currentPage) {
		// Pages are handled like a status notice; currentPage is not used.
		onUserStatusNotice(uesrState);
	}

	/** 本人其他终端(电脑端)登录状态变化(In0350) */
	@Override
	public void userStatusChangeNotice(UserStatusChangeModel model) {
		// Notices naming the current user as neither source nor destination are ignored. A
		// non-zero loginStatus keeps the model, whose uuid logoutComputer needs, and records the
		// status under the user's own id. A zero loginStatus forgets the model and records
		// logintype 0.
		if (model.getSrcUserid() != userid && model.getDstUserid() != userid) {
			return;
		}
		UserStatus status = new UserStatus();
		status.setLogintype(model.getTerminal());
		status.setOnLinetype(model.getLoginStatus());
		if (model.getLoginStatus() != 0) {
			computerStatus = model;
			app.setUserStatus(userid, status);
			sendIMBroadcast("com.evlenor.ecloud.im.computer.online");
		} else {
			computerStatus = null;
			status.setLogintype(0);
			app.setUserStatus(userid, status);
			sendIMBroadcast("com.evlenor.ecloud.im.computer.disconnect");
		}
	}

	/** 注销电脑端登录 */
	public void logoutComputer() {
		// Does nothing unless a login on another terminal has been recorded.
		if (computerStatus != null) {
			messenger.send(new Out0351(userid, computerStatus.getUuid()));
		}
	}

	// ------------------------------------------------------------------ 聊天消息

	public void setChatId(String chatId, int chatType) {
		// null is stored as "". Opening a chat cancels the message notification, which shares the
		// id R.string.im_notify_app_name with showNotification.
		currentChatId = chatId == null ? "" : chatId;
		currentChatType = chatType;
		app.setChatid(currentChatId);
		if (!TextUtils.isEmpty(currentChatId)) {
			notificationManager.cancel(R.string.im_notify_app_name);
		}
	}

	public boolean isChatBackground() {
		return chatBackground;
	}

	public void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime,
			int chattype, int msgtype, int receiveId) {
		// All the send variants funnel into sendChat. Plain messages pass receipt 0, source id 0
		// and no file fields; the receipt and file variants fill those in, and the NoID variant
		// uses local id 0.
		sendChat(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, 0, receiveId, 0, null, null, 0);
	}

	public void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime,
			int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) {
		sendChat(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, srcMessageId,
				null, null, 0);
	}

	public void sendMessageWithReceiptNoID(String chatid, long msgid, int contenttype, String content, int chattime,
			int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) {
		sendChat(0, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, srcMessageId,
				null, null, 0);
	}

	public void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime,
			int chattype, String filename, String url, int filesize, int msgtype, int receiveId) {
		sendChat(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, 0, receiveId, 0, filename, url,
				filesize);
	}

	public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content,
			int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt,
			int receiveId) {
		sendChat(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, 0, filename,
				url, filesize);
	}

	/**
	 * 单聊(chattype 0)发给receiveId，未给出时为会话ID；群聊(1、2)发给群组chatid。应答In0062按消息ID找回本地行ID。
	 * 需要回执或回复的消息，会话成员记为未读的接收人员。
	 */
	private void sendChat(int id, String chatid, long msgid, int contenttype, String content, int chattime,
			int chattype, int msgtype, int receipt, int receiveId, long srcMessageId, String filename, String url,
			int filesize) {
		// Example: for chattype 0 with chatid "1024" and receiveId 0, the receiver is 1024 and
		// groupid is "". For chattype 1 or 2 the receiver is 0 and groupid is chatid. A private
		// chatid that is not numeric makes parseInt throw when receiveId is 0.
		int receiver = 0;
		String groupid = "";
		if (chattype == 0) {
			receiver = receiveId > 0 ? receiveId : Integer.parseInt(chatid);
		} else {
			groupid = chatid;
		}
		// Messages with msgtype 1 or receipt 1 record the chat members as recipients before the
		// send.
		if (msgtype == 1 || receipt == 1) {
			YhbyDAO.getInstance().saveYhbyMember(chatid, userid, String.valueOf(msgid));
		}
		// The id mapping is stored before sending so the acknowledgement can find it; a repeated
		// msgid overwrites the earlier entry.
		synchronized (sendingMessages) {
			sendingMessages.put(msgid, id);
		}
		messenger.send(new Out0061(userid, receiver, groupid, msgid, chattype, contenttype, receipt, msgtype,
				srcMessageId, chattime, content, filename, url, filesize));
	}

	@Override
	public void onSent(int result, long msgId) {
		Integer localId;
		synchronized (sendingMessages) {
			localId = sendingMessages.remove(msgId);
		}
		final int id = localId == null ? 0 : localId;
		if (id > 0) {
			ChatDAO.getInstance().updateSendStatus(String.valueOf(id), result == 0 ? 0 : 2);
		}
		broadcast(chatMessageCallback, callback -> callback.onMessageSent(result, id));
	}

	@Override
	public void onMessageReceive(ChatMessage message) {
		// A non-zero offline flag sends the message to the offline batch; anything else is saved
		// immediately.
		if (message.getOffline() != 0) {
			receiveChatMessage.saveOffline(message);
		} else {
			receiveChatMessage.save2DB(message);
		}
	}

	@Override
	public void onOfflineMessage(int size) {
		// The total is kept even when it is 0, but the batch is started only for a positive count.
		offline_total_msg = size;
		if (size > 0) {
			receiveChatMessage.startSaveOffline(size);
		}
	}

	/** 离线消息保存完毕 */
	public void onReceiveOfflineFinish() {
		offline_total_msg = 0;
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onReadedNotice(ArrayList<ReadedNotice> noticeList) {
		receiveChatMessage.updateReaded2DB(noticeList);
	}

	/**
	 * 通知聊天界面: 1 有新消息(刷新未读数), 2 消息已发出, 3 当前会话收到第id条消息, 4 发送失败, 5 群名称修改, 6 退出群组
	 */
	public void callChatMessageCallback(final int type, final String chatid, final int result, final int senderid,
			final int recverid, final int readtime, final String groupname, final int quittype, final int id) {
		// Each type uses only some of the parameters; for example, type 5 reads chatid and
		// groupname, and type 6 reads quittype. Any other type reaches the clients but calls
		// nothing.
		broadcast(chatMessageCallback, callback -> {
			switch (type) {
			case 1:
				callback.onNewMessageArrive();
				break;
			case 2:
				callback.onMessageSent(result, id);
				break;
			case 3:
				callback.onMessageReceive(id, chatid);
				break;
			case 4:
				callback.onSendFail();
				break;
			case 5:
				callback.onGroupUpdate(chatid, groupname);
				break;
			case 6:
				callback.onGroupQuit(quittype);
				break;
			}
		});
	}

	public void showNotification(PendingIntent pendingIntent, String ticker, String title, String text) {
		// Lights are always on; sound and vibration follow the settings, both on by default. A
		// fixed id is used, so each new notification replaces the previous one, and tapping it
		// removes it.
		if (pendingIntent == null) {
			return;
		}
		// 设置里的声音、振动开关
		int defaults = Notification.DEFAULT_LIGHTS;
		if (mPrefs.getBoolean("playbytang", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (mPrefs.getBoolean("playbyshake", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification.Builder builder = notificationBuilder();
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(pendingIntent).setAutoCancel(true).setDefaults(defaults)
				.setWhen(System.currentTimeMillis());
		notificationManager.notify(R.string.im_notify_app_name, builder.build());
	}

	private Notification.Builder notificationBuilder() {
		// API 26 and later need a channel. Creating one that already exists keeps the user's
		// settings for it, so this runs before every notification.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL,
					getString(R.string.im_notify_app_name), NotificationManager.IMPORTANCE_DEFAULT));
			return new Notification.Builder(this, NOTIFY_CHANNEL);
		}
		return new Notification.Builder(this);
	}

	public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) {
		// Out0073 is sent as the current user.
		messenger.send(new Out0073(userid, receiveid, msgid, readtime, msgtype));
	}

	@Override
	public void onMessageReadSent(int result, long msgId) {
		LogHelper.test(TAG + " onMessageReadSent: " + result + "," + msgId);
	}

	@Override
	public void onMessageReadNotice(final int senderId, final int receiverId, final long msgId, int type, int readTime) {
		// The sender's read flag and the receiver's read time are updated locally, then both chat
		// and yhby clients are notified.
		YhbyDAO.getInstance().updateReadFlag(String.valueOf(msgId), senderId, readTime);
		YhbyDAO.getInstance().updateReadTime(String.valueOf(msgId), receiverId, readTime);
		broadcast(chatMessageCallback, callback -> callback.onMessageReadNotice(senderId, receiverId, msgId));
		broadcast(yhbyMessageCallback, callback -> callback.onMessageReadNotice(senderId, receiverId, msgId));
	}

	public void sendUnReadNotice(int myUserId, int chatCount, int chatTime, int chatType, String chatid) {
		// Out0186 is always sent with the fixed value 1 as its second field.
		messenger.send(new Out0186(myUserId, 1, chatCount, chatTime, chatType, chatid));
	}

	public void sendCloudFileNotice(int receiveid, long clientmsgid, String content) {
		// A cloud-file notice is sent as a private chat with content type 9, the receiver's id as
		// chatid, and the current server time.
		sendChat(0, String.valueOf(receiveid), clientmsgid, 9, content, app.getServerCurrentTime(), 0, 0, 0, receiveid,
				0, null, null, 0);
	}

	// ------------------------------------------------------------------ 群组

	public void createChatGroup(String groupId, String groupName, int[] chatGroupUsers) {
		// Uses the app's current server time as the creation time.
		messenger.send(new Out0047(userid, groupId, groupName, app.getServerCurrentTime(), chatGroupUsers));
	}

	public void editChatGroupMember(int userid, String groupId, int type, int[] chatGroupUsers) {
		// Sends the userid parameter, which shadows the field.
		messenger.send(new Out0057(userid, groupId, type, chatGroupUsers));
	}

	public void getChatGroupInfo(String chatId) {
		messenger.send(new Out0055(userid, chatId));
	}

	public void updateChatGroup(String groupId, String chatName) {
		messenger.send(new Out0051(userid, groupId, chatName));
	}

	public void quitGroup(String groupId) {
		messenger.send(new Out0089(userid, groupId));
	}

	public void updateSuperGroup() {
		// Resets app.isSuperRequsted and empties the cached super-group list.
		app.isSuperRequsted = false;
		app.superGroupList.clear();
	}

	public void editGroupPush(String groupId, int pushFlag, int chatType) {
		messenger.send(new Out0113(groupId, userid, pushFlag));
	}

	/** 刷新一个群的信息并上报会话：chattype 1 普通群，2 固定群(另查部门群类型) */
	public void refreshGroupInfo(String chatid, int chattype) {
		// Requests the group info, then reports the conversation with its locally stored subject
		// and update type. For chattype 2, run() executes the department-group task on the calling
		// thread.
		getChatGroupInfo(chatid);
		if (chattype == 2) {
			new DepartmentGroupTask(this, chatid).run();
		}
		ChatDAO chatDAO = ChatDAO.getInstance();
		ReportConversationSetting.reportConversationOperate(chatid, chattype, chatDAO.getChatSubject(chatid, userid), 0, 0,
				chatDAO.getChatUpdateType(chatid, userid), 0, new GroupInfoReportCallback(this, chatid));
	}

	/** 保存讨论组：本人的会话行(群主、名称)和全部成员 */
	private void saveGroup(String groupId, String groupName, int creatorId, int time, int[] userIds) {
		// A missing chat row is created as chattype 1, grouptype 3 with empty content; the subject
		// and creator are overwritten in every case.
		ChatDAO chatDAO = ChatDAO.getInstance();
		ChatModel chat = chatDAO.getChat(groupId, userid);
		if (chat == null) {
			chat = new ChatModel();
			chat.setChatid(groupId);
			chat.setUserid(userid);
			chat.setChattype(1);
			chat.setGrouptype(3);
			chat.setContent("");
			chat.setChattime(time);
			chat.setCreateTime(time);
		}
		chat.setSubject(groupName);
		chat.setCreatorid(creatorId);
		chatDAO.saveChat(chat);
		// 组织架构下载中取不到OrganizationDAO，成员随下次刷新群信息保存
		OrganizationDAO orgDAO = OrganizationDAO.getInstance();
		if (orgDAO == null) {
			return;
		}
		List<GroupResponse.Member> members = new ArrayList<GroupResponse.Member>();
		for (int user : userIds) {
			// Member names come from the local directory; the creator gets flag 1 and everyone
			// else 0.
			members.add(new GroupResponse.Member(user, orgDAO.getEmployeeName(user), user == creatorId ? 1 : 0));
		}
		orgDAO.saveGroupMember(groupId, new GroupResponse(groupName, members), 1);
		// 打开着的聊天信息重新加载成员和群主
		getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_UPDATE_MANAGER, null);
	}

	@Override
	public void onGroupCreated(int result, final String groupId, String groupName, int createtime, int[] userIds) {
		// 先保存讨论组再通知建群结果，不占用收消息的线程
		app.getHandlerThread().post(() -> {
			// The current user is the creator. Clients hear the result only after the save, on the
			// same handler thread.
			if (result == 0) {
				saveGroup(groupId, groupName, userid, createtime, userIds);
			}
			broadcast(groupChatCallback, callback -> callback.onGroupCreated(result, groupId));
		});
	}

	@Override
	public void onGroupCreateNotice(int uid, String groupId, String groupName, int createtime, int[] userIds) {
		// The refresh task is posted to the handler thread, while the add.groupinfo broadcast goes
		// out at once.
		app.getHandlerThread().post(new RefreshChatGroupInfoTask(this, groupId));
		sendBroadcast(new Intent("com.evlenor.ecloud.im.add.groupinfo").putExtra("chatid", groupId));
	}

	@Override
	public void onPlatGroupCreateNotice(int uid, String groupId, String groupName, int createtime, int[] userIds) {
		// Platform groups are stored through PlatFormDao and the home screen refreshes.
		PlatFormDao.getInstance().createPlatformGroup(userid, uid, groupId, groupName, createtime, userIds);
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onGroupInfoGet(int result, int creatorId, String groupId, String groupName, int moditime, int[] userIds) {
		// The save and the rename notice to the open chat are posted to the handler thread only on
		// result 0.
		if (result == 0) {
			app.getHandlerThread().post(() -> {
				saveGroup(groupId, groupName, creatorId, moditime, userIds);
				// 打开着的群聊显示群名和成员
				if (groupId.equals(currentChatId)) {
					callChatMessageCallback(5, groupId, 0, 0, 0, 0, groupName, 0, 0);
				}
			});
		}
		// Sent immediately with the member ids, whatever the result, so it can arrive before the
		// posted save has run.
		sendBroadcast(new Intent("com.evlenor.ecloud.im.get.groupinfo").putExtra("chatid", groupId).putExtra("users", userIds));
		// 消息 reloads after the group is saved (same thread)
		app.getHandlerThread().post(() -> broadcast(conversationCallback, callback -> callback.onReload()));
	}

	@Override
	public void onGroupMemberEdit(int result, final String groupId, int type, int moditime, int[] userIds) {
		// On success the group info is fetched again; group-chat and quit-group clients both get
		// the result.
		if (result == 0) {
			getChatGroupInfo(groupId);
		}
		broadcast(groupChatCallback, callback -> callback.onGroupMemberEdit(result, groupId));
		broadcast(quitGroupCallback, callback -> callback.onRemoveMember(result, groupId));
	}

	@Override
	public void onGroupMemberEditNotice(int uid, String groupId, int type, int createtime, int[] userIds) {
		// Example: type 1 with userIds {5, 9} while userid is 9 takes the leave path. Type 1
		// without 9, or any other type, refreshes the group as an ordinary group.
		if (type == 1 && java.util.Arrays.stream(userIds).anyMatch(id -> id == userid)) {
			onQuitGroupNotice(userid, createtime, groupId);
		} else {
			refreshGroupInfo(groupId, 1);
		}
	}

	@Override
	public void onUpdateGroupManager(int result, final String groupId, int type, int moditime, int[] userIds) {
		// Like onGroupMemberEdit, but only the group-chat clients are told.
		if (result == 0) {
			getChatGroupInfo(groupId);
		}
		broadcast(groupChatCallback, callback -> callback.onGroupMemberEdit(result, groupId));
	}

	@Override
	public void onUpdateGroupManagerNotice(int operatorId, String groupId, int type, int createtime, int[] userIds) {
		refreshGroupInfo(groupId, 1);
	}

	@Override
	public void onGroupEdit(int result, final String groupId, final String groupName, int moditime) {
		// The open chat hears of a successful rename; update clients get the result either way.
		if (result == 0) callChatMessageCallback(5, groupId, 0, 0, 0, 0, groupName, 0, 0);
		broadcast(updateChatCallback, callback -> callback.onGroupUpdate(result, groupId, groupName));
	}

	@Override
	public void onGroupEditNotice(final String groupId, final String groupName, int userId, int moditime) {
		// The new subject is stored for the current user before the chat and conversation clients
		// are told.
		ChatDAO.getInstance().updateChatSubject(groupName, 0, groupId, userid);
		callChatMessageCallback(5, groupId, 0, 0, 0, 0, groupName, 0, 0);
		broadcast(conversationCallback, callback -> callback.onUpdateGroupTitle(groupId, groupName, "", 0, 0));
	}

	@Override
	public void onQuitGroup(int result, final String groupId) {
		// The local chat is deleted only on result 0; quit-group clients get the result either
		// way.
		if (result == 0) {
			leaveGroup(groupId);
		}
		broadcast(quitGroupCallback, callback -> callback.onQuitGroup(result, groupId));
	}

	/** 本人已不在群里：删除群的会话和成员，会话列表重新加载 */
	private void leaveGroup(String groupId) {
		// Deletes the current user's chat row for the group, then tells the conversation clients.
		ChatDAO.getInstance().deleteChat(groupId, userid);
		broadcast(conversationCallback, callback -> callback.onGroupQuit(groupId));
	}

	@Override
	public void onQuitGroupNotice(int uid, int createtime, final String groupId) {
		// If the current user left, the chat is deleted and an open chat for it gets type 6 with
		// quittype 1. If someone else left, the group info is refreshed.
		if (uid == userid) {
			leaveGroup(groupId);
			if (groupId.equals(currentChatId)) {
				callChatMessageCallback(6, groupId, 0, 0, 0, 0, "", 1, 0);
			}
		} else {
			refreshGroupInfo(groupId, 1);
		}
	}

	@Override
	public void onGroupPushEdit(int result, final String groupId) {
		broadcast(editPushCallback, callback -> callback.onSuccess(result, groupId));
	}

	@Override
	public void onScreenGroup(int result, String groupId) {
		// Screen results reuse the push-edit callback.
		onGroupPushEdit(result, groupId);
	}

	@Override
	public void onVirtualGroupDownload(String groupId, String groupName, int creatorId, int[] userIds) {
		refreshGroupInfo(groupId, 1);
	}

	@Override
	public void onFixedGroupCreated(int creatId, String fgId, String name, String notice, int creatTime, int mem_num, ArrayList<HashMap<String, Integer>> mems) {
		app.getHandlerThread().post(new RefreshFixedGroupInfoTask(this, fgId));
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onSuperFixedGroupCreated(int creatId, String fgId, String name, String notice, int creatTime, int mem_num, ArrayList<HashMap<String, Integer>> mems, int totalPage, int currentPage) {
		// The id is added once, and its member count is recorded or updated on every notice.
		if (!app.superGroupList.contains(fgId)) {
			app.superGroupList.add(fgId);
		}
		app.superGroupSize.put(fgId, mem_num);
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType, String fgId, int userNum, ArrayList<HashMap<String, Integer>> fgMemList) {
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onFixedGroupDelete(int deleteId, int deleteTime, String fgId) {
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onFxedGroupNameChange(int modiftId, int modiftTime, String fgId, String name) {
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String fgId, String notice) {
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	// ------------------------------------------------------------------ 广播消息

	public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) {
		// The text variant passes no file fields; the file variant below sends them.
		messenger.send(new Out0069(userid, sendtime, contenttype, msgtype, scrmsgid, content, null, null, 0));
	}

	public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content, String filename, String url, int filesize) {
		messenger.send(new Out0069(userid, sendtime, contenttype, msgtype, scrmsgid, content, filename, url, filesize));
	}

	@Override
	public void onBroadcastMessageSent(int result, final long msgId) {
		broadcast(broadcastMessageCallback, callback -> callback.onMessageSent(result, msgId));
	}

	@Override
	public void onBroadcastMessageReply(ChatMessage message) {
		// The reply is saved as a chat message and counted against the broadcast it answers.
		receiveChatMessage.save2DB(message);
		// 回复计入所回复的广播
		BroadcastDAO.getInstance().saveBroadcastReply(message.getScrMessageId(), message.getSenderId(), message.getSendtime());
	}

	@Override
	public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message,
			long messageId, int contentType, int callreply, long srcMessageId, int filesize, String filename,
			String url) {
		// 收到的通知存入通知表(发送者id、接收者id、发送时间、标题、内容、消息id、链接)
		ContentValues values = new ContentValues();
		// Stored with READ_FLAG 0, so the notice starts unread. Chat.CONTENT_URI is notified so
		// lists on it reload, and the home screen refreshes.
		values.put(Broadcast.BroadcastColumns.NOTICE_ID, String.valueOf(messageId));
		values.put(Broadcast.BroadcastColumns.SENDER_ID, senderid);
		values.put(Broadcast.BroadcastColumns.SENDER_NAME, OrganizationDAO.getInstance().getEmployeeName(senderid));
		values.put(Broadcast.BroadcastColumns.RECVER_ID, recverid);
		values.put(Broadcast.BroadcastColumns.SEND_TIME, sendtime);
		values.put(Broadcast.BroadcastColumns.TITLE, title);
		values.put(Broadcast.BroadcastColumns.CONTENT, message);
		values.put(Broadcast.BroadcastColumns.URL, url);
		values.put(Broadcast.BroadcastColumns.READ_FLAG, 0);
		getContentResolver().insert(Broadcast.CONTENT_URI, values);
		getContentResolver().notifyChange(Chat.CONTENT_URI, null);
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	// ------------------------------------------------------------------ 日程

	public void publishSchedule(int senduid, String scheduleId, String title, String content, String chatid,
			int starttime, int endtime, int type, int operationtype, int[] useridlst) {
		// Out0102 carries every field plus operationtype and the member ids.
		messenger.send(new Out0102(senduid, scheduleId, title, content, chatid, starttime, endtime, type, operationtype,
				useridlst));
	}

	@Override
	public void onCreatSchedule(int result, final String scheduleId, int operType) {
		// Clients get the server's result and operation type; nothing is stored here.
		broadcast(publishScheduleCallback, callback -> callback.onPublisSchedule(result, scheduleId, operType));
	}

	@Override
	public void onCreatScheduleNotice(final ScheduleModel schedule) {
		// 别人发布的日程存入本地，成员一并保存
		schedule.setSelfId(userid);
		// The schedule is stored for the current user with the creator's name, and each member is
		// saved with a name from the local directory before clients are told.
		schedule.setCreatorName(OrganizationDAO.getInstance().getEmployeeName(schedule.getCreatorId()));
		ScheduleDAO.getInstance().saveSchedule(schedule);
		for (int member : schedule.getUsers()) {
			ScheduleDAO.getInstance().saveScheduleMember(schedule.getScheduleId(), member, OrganizationDAO.getInstance().getEmployeeName(member));
		}
		broadcast(scheduleNoticeCallback, callback -> callback.onScheduleNotice(schedule.getScheduleId()));
	}

	public void deleteSchedule(int senduid, String creatSeqId, String chatId) {
		messenger.send(new Out0109(senduid, creatSeqId, chatId));
	}

	@Override
	public void onDeleteSchedule(int result, final String scheduleId) {
		// The local copy is deleted only on result 0, while a delete notice below deletes it
		// unconditionally.
		if (result == 0) {
			ScheduleDAO.getInstance().deleteSchedule(scheduleId, userid);
		}
		broadcast(scheduledeleteCallback, callback -> callback.onDelete(result, scheduleId));
	}

	@Override
	public void onDeleteScheduleNotice(int creator, final String scheduleId, String groupId) {
		ScheduleDAO.getInstance().deleteSchedule(scheduleId, userid);
		broadcast(scheduleNoticeCallback, callback -> callback.onScheduleDeleteNotice(scheduleId));
	}

	// ------------------------------------------------------------------ 公众平台

	public void sendPlatformMsg(String content, int seqnum) {
		// Sent as plain text with the next sequence number and the user's code.
		messenger.send(new Out0097(++platformSequence, app.getLoginInfo().getUsercode(), seqnum, content, PlatformMessage.Text));
	}

	@Override
	public void onPlatformMessageNotice(final PlatformMessage message) {
		// The saved row id goes to the clients together with the sender.
		final long id = PlatFormDao.getInstance().savePlatformChat(message, userid);
		broadcast(platformMessageCallback, callback -> callback.onPlatformMessageNotice(message.getFromuser(), id));
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onPlatformMessageRsp(final int acnBack) {
		broadcast(platformMessageCallback, callback -> callback.onPlatformMessageRsp(acnBack));
	}

	@Override
	public void onPlatformSync(int reqId, ArrayList<Platform> platformList) {
		PlatFormDao.getInstance().savePlatform(userid, platformList);
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onPlatformScheduleMessageNotice(String message) {
		sendIMBroadcast("com.evlenor.ecloud.im.home.refresh");
	}

	@Override
	public void onV3Response(V3Head header, String body) {
		// Responses and notices both go to the same recognizer.
		expandRecognizer.notify(header, body);
	}

	@Override
	public void onV3Notice(V3Head header, String body) {
		expandRecognizer.notify(header, body);
	}

	// ------------------------------------------------------------------ 漫游数据、收藏、通讯录确认

	public void RoamDataEdit(int type, int opertype, int[] mlst) {
		// Out0177 carries the user, the company, the data type, the operation and the member ids.
		messenger.send(new Out0177(userid, app.getLoginInfo().getCompanyid(), type, opertype, mlst));
	}

	@Override
	public void onRoamData(int acnBack, HashSet<Integer> userIdList) {
		LogHelper.test(TAG + " onRoamData: " + acnBack + "," + userIdList);
	}

	@Override
	public void onRoamDataNotice(int operateType, int userId, int type, HashSet<Integer> userIdList) {
		// Clients receive the operation type as the edit flag.
		final int flag = operateType;
		broadcast(roamDataEditCallback, callback -> callback.onEdited(flag));
	}

	@Override
	public void onRoamDataEditAck(final int result) {
		broadcast(roamDataEditCallback, callback -> callback.onEdited(result));
	}

	public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender, String groupid,
			long msgid, int sendtime, int filesize, String filename, String fileurl, int wNum, long[] msgIDs) {
		// The update time is the current server time, and the file size is stored as text; the
		// message ids are sent alongside the model in Out0208.
		ChatFavoriteModel model = new ChatFavoriteModel();
		model.setMessage(message);
		model.setIsgroup(msgtype);
		model.setUpdatetype(updatetype);
		model.setId(id);
		model.setSerder(sender);
		model.setGroupid(groupid);
		model.setSendtime(String.valueOf(sendtime));
		model.setUpdatetime(app.getServerCurrentTime());
		model.setFilelen(String.valueOf(filesize));
		model.setFileName(filename);
		model.setFileurl(fileurl);
		messenger.send(new Out0208(app.getLoginInfo().getCompanyid(), userid, wNum, model, msgIDs));
	}

	@Override
	public void collectionModResponse(int result, int userID, int operateType) {
		// Reuses the new-message callback (type 1) so chat clients refresh.
		callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
	}

	@Override
	public void collectionNotice(ChatFavoriteModel chatFavoriteModel, int wNum, long[] collectUniqArray) {
		receiveChatMessage.saveCollectionDB(chatFavoriteModel);
	}

	@Override
	public void collectionSyncResponse(int result, int userID, int totalNum) {
		LogHelper.test(TAG + " collectionSyncResponse: " + result + "," + userID + "," + totalNum);
	}

	@Override
	public void onContactsAck(int result, ContactAck contactAck) {
		broadcast(conversationCallback, callback -> callback.onReload());
	}

	// ------------------------------------------------------------------ 升级

	/** 下载新版本安装包 */
	private void downloadApp() {
		// The URL comes from the "upgradeurl" preference, falling back to the app's version URL.
		// Nothing happens if it is empty or a download is already running.
		final String url = mPrefs.getString("upgradeurl", app.getOptVersionURL());
		if (TextUtils.isEmpty(url) || app.isDownloadapk()) {
			return;
		}
		// The flag is set before the thread starts, so a second call returns early until the
		// finally block clears it, whether the download worked or not.
		app.setDownloadapk(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Written to the external cache when available, otherwise the internal cache,
				// replacing any earlier ecloud.apk.
				java.io.File apk = new java.io.File(getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir(), "ecloud.apk");
				try {
					java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
					// Copied in 8 KB chunks; try-with-resources closes both streams, and the
					// connection is closed in finally.
					try (java.io.InputStream in = conn.getInputStream();
							java.io.FileOutputStream out = new java.io.FileOutputStream(apk)) {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						conn.disconnect();
					}
					// The installer is opened only when the copy finished without an exception;
					// errors are just logged.
					startActivity(OpenFiles.getApkFileIntent(apk));
				} catch (Exception e) {
					DBLog.writeLoseMesage(TAG + " downloadApp: " + e.getMessage());
				} finally {
					app.setDownloadapk(false);
				}
			}
		}).start();
	}
}
