/*
 * Keeps one shared IM session manager that connects app screens to a background
 * CommunicationService bound over AIDL. initIMManager must run first: it is the only place that
 * stores the context most other methods use, and it binds the service and starts imLogin. imLogin
 * runs messenger setup on a worker thread and posts the result to managerHandler. managerHandler
 * starts the service, registers mLoginCallback and calls login on another thread, and each outcome
 * reaches the UI as an INTENT_ACTION_IMLOGIN broadcast with a "code" extra. Credentials, login
 * flags, the service proxy and cached preferences live in instance fields that the handler, the
 * binder callbacks and the worker threads all share. The rest measures and cleans the cache under
 * FileHelper.ecloud_root, stores notification and group settings, handles scanned QR codes, opens
 * chat screens and sends text messages.
 */
package com.evlenor.ecloud.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.CommonActivity;
import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.communication.Result;
import com.evlenor.ecloud.communication.impl.ECloudMessengerFactory;
import com.evlenor.ecloud.function.scangroup.ui.QrCodeConfirmAddActivity;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.ChatControlRequest;
import com.evlenor.ecloud.http.request.QrCodeCheckRequest;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.FileHelperActivity;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationActivity;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.im.contact.CommonGroupActivity;
import com.evlenor.ecloud.im.contact.ContactGroupActivity;
import com.evlenor.ecloud.im.contact.DepartmentGroupActivity;
import com.evlenor.ecloud.im.contact.FixedGroupActivity;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.im.rcsync.SyncConversationUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.scancode.activity.CaptureActivity;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IEditUserCallback;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.service.scan.ScanCode;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.TokenUtils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.evlenor.ecloud.utils.forresult.ForResultUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import rc.syncmsg.sdk.api.RcSyncMsgSdkApi;

/**
 * Implements IMInterface as a lazily created singleton, so every caller shares the same login
 * state, service proxy and preferences held in the fields below.
 */
public class IMManager implements IMInterface {

	public static final String INTENT_ACTION_IMLOGIN__FORBIDDEN = "com.rc.ecloud.im.login.forbidden";
	public static final String INTENT_ACTION_IMLOGIN = "com.wanda.ecloud.im.login";
	public static final String INTENT_ACTION_PORTRAIT = "com.wanda.ecloud.im.getportrait";
	public static final String INTENT_ACTION_PORTRAIT_EDIT = "com.wanda.ecloud.im.setportrait";
	public static final String INTENT_ACTION_HICK = "com.wanda.ecloud.im.kick";
	/**
	 * managerHandler switches on arg1 to choose one of these message kinds, and reads msg.what for
	 * the outcome, for example 1 for success and 0 for failure on the login step.
	 */
	private static final int MESSAGE_ARG1_IMLOGIN = 1;
	private static final int MESSAGE_ARG1_ALUMB = 2;
	private static final int MESSAGE_ARG1_UNREAD = 3;
	private static final int MESSAGE_ARG1_ALUMB_EDIT = 4;


	// jni接口
	static {
		// Runs once when the class is loaded, so the native "romote_msg" library must be present
		// before getInstance is first called, or class initialisation fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("romote_msg");
	}
	
	public static final String ACTION_HUAXIA_TO_OA_USERINFO_RECEVIER = "com.im.ljth.oauerinfo.action";
	public static final String ACTION_HUAXIA_GETAVATAR = "com.im.ljth.getavatar.action";
	public static final String ACTION_HUAXIA_NET_MEETING_RECEVIER = "com.im.ljth.netmeeting.action";
	public static final String ACTION_HUAXIA_CONTACT_RECEVIER = "com.im.ljth.contactrecevier.action";
	public static final String ACTION_HUAXIA_LOGIN = "com.im.ljth.login";
	public static final String ACTION_HUAXIA_REFRESH_RECEVIER = "com.wx.huaxia.refreshrecevier.action";
	public static final String ACTION_HUAXIA_FORWARD_RECEVIER = "com.wx.huaxia.forward.action";
	public static final String ACTION_USER_LOGIN_REPEAT = "com.evlenor.ecloud.login.repeat";
	public static final String INTENT_ACTION_UNREAD = "com.im.ljth.im.unread";

	/**
	 * Extra keys that go with the broadcast actions above, for example the chat id and user ids
	 * carried by a forward broadcast.
	 */
	public static final String HUAXIA_CHATID = "chatid";
	public static final String HUAXIA_USERIDS = "userids";
	public static final String HUAXIA_FORWARD = "forward";
	public static final String GROUD_CREATORID = "creatorid";

	public static final String INTENT_ACTION_NOTIFY_POWER_CHANGE = "com.evlenor.ecloud.action.notify_power_change";
	public static final String NOTIFY_POWER_CHANGE = "notify_power_change";
	public static final String NOTIFY_SEND_VERIFY = "notify_send_verify";

	public static final String INTENT_ACTION_NOTIFY_SEND_VERIFY = "com.evlenor.ecloud.action.notify_send_verify";
	public static final String NOTIFY_SEND_VERIFY_RESULT = "notify_send_verify";
	public static final String INTENT_ACTION_NOTIFY_SEND_VERIFY_RESULT = "com.evlenor.ecloud.action.notify_send_verify_result";

	public static final String INTENT_ACTION_SCAN_RESULT = "com.evlenor.ecloud.action.send_scan_result";
	public static final String INTENT_ACTION_SET_NOTICE = "com.evlenor.ecloud.action.set_notice";

	private static final String TAG = "IMManager";
	private Class<? extends Activity> mainFragment = null;
	/**
	 * Set only by initIMManager, and only when it is given a non-null launch activity class;
	 * otherwise it keeps its previous value.
	 */
	private Class<? extends Activity> mOALaunchActivity = null;
	/**
	 * Created on the first getInstance call and then returned by every later call.
	 */
	private static IMManager manager;
	/**
	 * Starts as true; setIsNotify and isNotify only store and read it, and this class does not
	 * otherwise act on it.
	 */
	private boolean mIsNotify = true;
	/**
	 * initIMManager sets this to true and imLogout sets it to false; when it is false, imLogin
	 * only writes a log line and carries on.
	 */
	public boolean isInit = false;
	private Context context = null;
	private NewChatMessageListener chatMessageListener = null;
	/**
	 * Caught once when the singleton is built, so every later use goes to the same application
	 * object.
	 */
	private ECloudApp app = ECloudApp.i();

	/**
	 * albumuploadCallback reports the upload result to this thread through notifySetting, which
	 * wakes its timed wait.
	 */
	private AlbumUploadTimeoutThread timeoutThread = null;
	/**
	 * Set through setActivity; updateNoticeBroadCast does nothing while it is null, and
	 * mLoginCallback starts from it and finishes it.
	 */
	private Activity activity = null;
	/**
	 * Set to true when the user confirms a contact refresh; downloadStepBroadCast acts on step
	 * broadcasts only while it is true.
	 */
	private boolean isRefreshingContacts = false;
	/**
	 * Holds the newest full-update timestamp already handled; notices with the same or an older
	 * timestamp are ignored. imLogin resets it to 0.
	 */
	private int entireUpdateTimestamp = 0;

	/**
	 * Guards against a second login while one is in progress: imLogin sets it before starting its
	 * worker thread and returns 8 while it stays set.
	 */
	private boolean isLogin = false;

	/**
	 * Credentials saved by initIMManager and imLogin and read later by the login thread,
	 * mLoginCallback and sendTextMessage.
	 */
	private String name;
	private String pass;

	/**
	 * Null until ChatServiceConnection.onServiceConnected runs, because bindService connects
	 * asynchronously.
	 */
	private ICommunicationService iCommunicationService;
	/**
	 * Replaced on every initIMManager call; the old connection is unbound only after the new one
	 * has been bound.
	 */
	private ChatServiceConnection mServiceConnection;
	/**
	 * Set when messenger setup succeeds before the service proxy exists; onServiceConnected clears
	 * it and posts the login success message again so the login goes on.
	 */
	private boolean pendingLogin = false;
	public static final int ADD_GROUP_MEMBER = 0x70;
	/**
	 * ChatGroupThread posts its outcome to this handler, and mCallback passes service group events
	 * on to the thread.
	 */
	private ChatGroupHandler chatGroupHandler;
	private ChatGroupThread chatGroupThread;

	public static final String SELECTED_GROUP_MEMBER = "seleceted_group_member";
	public static final String SET_NOTICE = "set_notice";
	public static final String SEND_FORWARD_MSG = "send_forward_msg";
	// 只有本应用持有的签名级权限：转发与连接状态广播只收本应用发出的
	public static final String IM_BROADCAST_PERMISSION = "com.sunac.EOP.permission.IM_BROADCAST";
	public static final String SCAN_RESULT = "scan_result";

	/**
	 * Cached preferences and editor; getSPSetting and getSharedEditor create them again if they
	 * are invalid, so code should reach them through those methods.
	 */
	private SharedPreferences settings;
	private android.content.SharedPreferences.Editor sharedEditor;

	/**
	 * Id of the group being created or edited; mCallback ignores events for other ids, and
	 * ChatGroupThread and ChatGroupHandler both read it.
	 */
	private String chatid;

	public boolean isRpOpen = false;
	public boolean isShowNoticeHint = true;

	public static String unavailableList = "";
	public static String needValidList = "";
	/**
	 * Static, so the value is shared by the whole process and not tied to one IMManager instance;
	 * setHasIM writes it.
	 */
	public static boolean hasIM = true;

	public static final String INTENT_ACTON = "Fragment";
	public static final String INTENT_ACTON_VIEW = "ConversationFragment";
	public static final String INTENT_ACTON_FROM_OA = "isFromOA";

	/**
	 * Receives the service's answer to a profile edit; a result of any kind wakes the timeout
	 * thread and then unregisters this callback, so each upload needs a new registration.
	 */
	private IEditUserCallback.Stub albumuploadCallback = new IEditUserCallback.Stub() {
		@Override
		public void onSuccess(int operateType, int result, String content) throws RemoteException {
			// operateType 0 means the service reported success; any other value is passed on to
			// the timeout thread as failure code 1.
			if (operateType == 0) {
				// For result 15, content carries the new portrait update time as a decimal
				// integer; Integer.parseInt throws if it holds anything else.
				if (result == 15) {
					OrganizationDAO.getInstance().saveAlbumUpdateTime(app.getLoginInfo().getUserid(), Integer.parseInt(content));
					// The upload wrote to "temp<userid>"; renaming it over "<userid>" makes it the
					// user's current portrait, and the small cached copy is deleted so it is built
					// again.
					File temp = new File(FileHelper.ecloud_album + "temp" + app.getLoginInfo().getUserid());
					if (temp.exists()) {
						File album = new File(FileHelper.ecloud_album + app.getLoginInfo().getUserid());
						temp.renameTo(album);
					}
					FileHelper.deleteUserAlbum("small" + app.getLoginInfo().getUserid());
				}
				// 0 marks success; managerHandler later broadcasts it as the "code" of
				// INTENT_ACTION_PORTRAIT_EDIT.
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}

			iCommunicationService.unregisterUserSetting(albumuploadCallback);
		}
	};
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that first called getInstance, and worker threads post here to reach that thread.
	 */
	private Handler managerHandler = new Handler() {
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
			int what = msg.what;
			switch (arg1) {
			// Posted by imLogin's worker thread, and again by onServiceConnected for a deferred
			// login; what 1 means messenger setup succeeded.
			case MESSAGE_ARG1_IMLOGIN:
				ECloudApp.i().setServerOverload(false);
				if (what == 1) {
					ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
					// When the access result reports overload, the login stops here with that code
					// broadcast, and the service is not started.
					if (messengerFactory.getAccessResult() == Result.RESULT_SYSTEM_OVERLOAD) {// 服务器过载，直接终止登录
						ECloudApp.i().setServerOverload(true);
						Intent intent = new Intent();
						intent.setAction(INTENT_ACTION_IMLOGIN);
						intent.putExtra("code", Result.RESULT_SYSTEM_OVERLOAD);
						context.sendBroadcast(intent);
						return;
					}
					// Saves the server address, port, upgrade version and URL from the messenger,
					// together with the login user code, before the service starts and reads them.
					getSPSetting().edit().putString("serviceip", messengerFactory.getServiceip()).putInt("serviceport", messengerFactory.getServiceport()).putString("version", messengerFactory.getUpgradeVer()).putString("upgradeurl", messengerFactory.getUpgradeUrl()).putString("login_user_code", name).commit();
					// 启动通信服务
					Intent i = new Intent(context, CommunicationService.class);
					context.startService(i);
					LogHelper.test("IMManager初始成功");
					// If the binder is not connected yet, the login is deferred: pendingLogin
					// tells onServiceConnected to post this same message again.
					if (iCommunicationService == null) {
						// 服务尚未绑定完成，待连接后继续登录
						pendingLogin = true;
						isLogin = false;
						return;
					}
					try {
						LogHelper.test("IMManager2iCommunicationService=====>>>" + String.valueOf(iCommunicationService));
						// The callback is registered before login is called, so a result that
						// arrives quickly cannot be missed.
						iCommunicationService.registerLoginCallback(mLoginCallback);
						// login is a blocking binder call, so it runs on its own thread and keeps
						// the handler's thread free.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean loginFlag = false;
								try {
									loginFlag = iCommunicationService.login(name, pass);
									LogHelper.test("IMManageriCommunicationService.login--name=" + name);
								} catch (RemoteException e) {
									LogHelper.test("IMManageriCommunicationService.login-RemoteException-name=" + name);
									e.printStackTrace();
								}
								// A false return, including one left after a RemoteException, is
								// broadcast as code 9 and clears the connecting flag; a true
								// return waits for mLoginCallback.
								if (!loginFlag) {
									Intent intent = new Intent();
									intent.setAction(INTENT_ACTION_IMLOGIN);
									intent.putExtra("code", 9);
									context.sendBroadcast(intent);
									ECloudApp.i().setConnecting(false);

									DBLog.writeLoseMesage("managerHandler: loginFlag:" + loginFlag);
								}
							}
						}).start();
					} catch (Exception e) {					
						e.printStackTrace();
					}
					
				} else {
					// Messenger setup failed (what 0), which is reported with the same code 9 as a
					// failed login call.
					Intent intent = new Intent();
					intent.setAction(INTENT_ACTION_IMLOGIN);
					intent.putExtra("code", 9);					
					context.sendBroadcast(intent);
					ECloudApp.i().setConnecting(false);					
				}
				LogHelper.test("isLogin: " + isLogin);
				// Clears the in-progress guard once the login step has been handed off or has
				// failed, so a later imLogin is not refused with 8.
				isLogin = false;
				break;
			case MESSAGE_ARG1_ALUMB:
				// For portrait messages, arg2 carries the user id. what 1 means a download is
				// needed and msg.obj holds the server update time as an Integer; what 2 means the
				// local file can be used.
				int userid = msg.arg2;
				if (1 == what) {
					if (FileHelper.isSDCardMounted()) {
						final int sertime = (Integer) msg.obj;
						new Thread(new Runnable() {
							@Override
							public void run() {
								AlbumDownLoad albumDownLoad = new AlbumDownLoad(context);
								// A successful download records the server time as that user's
								// portrait update time and broadcasts the file path; a failure
								// broadcasts an empty "image" value.
								if (albumDownLoad.download(app.getLoginInfo().getUserid(), userid, 1)) {
									OrganizationDAO.getInstance().saveAlbumUpdateTime(userid, sertime);
									String path = FileHelper.getAlbum(userid);
									Intent intent = new Intent();
									intent.setAction(INTENT_ACTION_PORTRAIT);
									intent.putExtra("image", path);
									context.sendBroadcast(intent);
								} else {
									Intent intent = new Intent();
									intent.setAction(INTENT_ACTION_PORTRAIT);
									intent.putExtra("image", "");
									context.sendBroadcast(intent);
								}
							}
						}).start();
					}
				} else if (2 == what) {
					String path = FileHelper.getAlbum(userid);
					Intent intent = new Intent();
					intent.setAction(INTENT_ACTION_PORTRAIT);
					intent.putExtra("image", path);
					context.sendBroadcast(intent);
				}
				break;
			// NewChatMessageListener posts this kind on every change to the chat content; it is
			// consumed here without further action.
			case MESSAGE_ARG1_UNREAD:
				break;
			// what carries the upload result from AlbumUploadTimeoutThread (0 success, otherwise
			// failure), sent on as the "code" extra.
			case MESSAGE_ARG1_ALUMB_EDIT:
				Intent intent = new Intent();
				intent.setAction(INTENT_ACTION_PORTRAIT_EDIT);
				intent.putExtra("code", what);
				context.sendBroadcast(intent);
				break;
			}
		};
	};
	/**
	 * Receives group create and member-edit results from the service and wakes ChatGroupThread
	 * only when the group id matches the current chatid.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {
		@Override
		public void onGroupMemberEdit(int result, String cgid) throws RemoteException {
			if (cgid.equals(chatid))
				chatGroupThread.notifyGroup(result);
		}

		@Override
		public void onGroupCreated(int result, String cgid) throws RemoteException {
			if (cgid.equals(chatid))
				chatGroupThread.notifyGroup(result);
		}
	};
	/**
	 * Picks image files by extension and also accepts directories so the recursive walk can go
	 * down into them. Example: "a.PNG" and "a.png" match, "a.Png" does not, because the pattern
	 * lists only all-lower and all-upper forms. Anything directly inside a folder named "album" is
	 * rejected.
	 */
	private FileFilter imgFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if ("album".equals(pathname.getParentFile().getName()))
				return false; // 不可更改用户头像
			if (pathname.getName().matches("^.*?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)$") || pathname.isDirectory()) {
				return true;
			} else {
				return false;
			}
		}
	};
	/**
	 * The counterpart of imgFilter for other files: it accepts names that do not match the image
	 * pattern, plus directories, so "doc.pdf" is accepted and "x.jpg" is not. Folders named
	 * "album" are kept out here too.
	 */
	private FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if ("album".equals(pathname.getParentFile().getName()))
				return false; // 不可更改用户头像
			if (!pathname.getName().matches("^.*?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)$") || pathname.isDirectory()) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Accepts every entry except those directly inside a folder named "album", so GetIMBufferSize
	 * type 3 counts images and other files together.
	 */
	private FileFilter allFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if ("album".equals(pathname.getParentFile().getName()))
				return false; // 不可更改用户头像
			return true;
		}
	};

	/**
	 * Handles a full contact update notice by asking the user whether to refresh now; the answer
	 * is passed back to the service either way.
	 */
	private BroadcastReceiver updateNoticeBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == activity)
				return;
			try {
				if (null != intent && intent.getAction().equals("com.evlenor.ecloud.im.entireupdate.notice")) {
					int timeStamp = intent.getIntExtra("timeStamp", 0);
					// Example: with 100 stored, a notice stamped 100 is dropped, while one stamped
					// 101 is stored and shows the dialog.
					if (entireUpdateTimestamp >= timeStamp) {
						return;
					}
					entireUpdateTimestamp = timeStamp;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(ECloudApp.i().getResources().getString(R.string.txt_setting_refresh_contact));
					// The message text changes when the network type is "mobile", so the user sees
					// a different warning before a refresh on mobile data.
					if (NetworkUtil.isNetworkAvailable().equals("mobile"))
						builder.setMessage(ECloudApp.i().getResources().getString(R.string.inform_refresh_contact_not_wifi));
					else
						builder.setMessage(ECloudApp.i().getResources().getString(R.string.inform_refresh_contact));
					builder.setPositiveButton(ECloudApp.i().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The flag is set before refreshContacts is called, so the step
							// broadcast that ends the refresh will find it set and close the
							// progress dialog.
							isRefreshingContacts = true;
							progressDialog = ProgressDialog.show(activity, null, ECloudApp.i().getResources().getString(R.string.refreshing_contact), false, false);

							try {
								iCommunicationService.refreshContacts();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});

					builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.refresh_contact_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								// Declining still reports the timestamp as done, so the service
								// records this update as handled.
								iCommunicationService.entireUpdateDone(ECloudApp.i().getLoginInfo().getUserid(), entireUpdateTimestamp);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * While a user-started refresh is running, step 0 marks the end: it closes the progress
	 * dialog, clears the flag and reports the update timestamp as done.
	 */
	private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && intent.getAction().equals("com.evlenor.ecloud.im.download.step")) {
				if (isRefreshingContacts) {
					int step = intent.getIntExtra("step", 0);
					if (step == 0) {
						progressDialog.dismiss();
						isRefreshingContacts = false;
						try {
							iCommunicationService.entireUpdateDone(ECloudApp.i().getLoginInfo().getUserid(), entireUpdateTimestamp);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};


	/**
	 * Created by the refresh dialog's OK button and dismissed by downloadStepBroadCast, so the two
	 * receivers share it through this field.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handles the service's login result. Code 0 stores the credentials and clears the logout
	 * flag. Every code is broadcast as INTENT_ACTION_IMLOGIN, after which the callback unregisters
	 * itself and finishes the activity set through setActivity, so that activity must be set
	 * before the result arrives.
	 */
	private ILoginCallback.Stub mLoginCallback = new ILoginCallback.Stub() {
		@Override
		public void onLogin(int code) throws RemoteException {
			DBLog.writeLoseMesage("登录返回码:" + code);
			LogHelper.test("登录返回码:" + code);
			if (code == 0) {
				ECloudApp app = ECloudApp.i();
				app.getLoginInfo().setLoginName(name);
				app.getLoginInfo().setLoginPassword(pass);
				app.setLogout(false);

				// The credentials are saved to the database only when the app is not in its
				// login-and-wait state.
				if (!ECloudApp.i().isLoginAndWait) {
					OrganizationDAO dao = OrganizationDAO.getInstance();
					dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app.getLoginInfo().getUsercode(), app.getLoginInfo().getCompanyid(), name, pass, true);
				}

				// In debug builds the main tab screen is started by class name from the stored
				// activity.
				if (Const.is_debug) {
					Intent i = new Intent();
					i.setClassName(activity, "com.rennorex.main.MainTabActivity");
					activity.startActivity(i);
				}
			}
			Intent intent = new Intent();
			intent.setAction(INTENT_ACTION_IMLOGIN);
			intent.putExtra("code", code);
			context.sendBroadcast(intent);

			DBLog.writeLoseMesage("IMManager mLoginCallback result:" + code);

			iCommunicationService.unregisterLoginCallback(mLoginCallback);
			activity.finish();
		}
	};

	private IMManager() {

	}

	/**
	 * Creates the instance on first use and returns that same instance on every call.
	 */
	public static IMManager getInstance() {

		if (manager == null) {
			manager = new IMManager();
		}

		return manager;
	}

	/**
	 * 开发人员自定义onBackPress， 传递到IMManager –> onCreate,
	 * onResum,onStop,onDestroy 只关注ConversationFragmentActivity下的3个生命周期
	 */

	/**
	 * 增加activity 到list
	 * 
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		// Newest activity first; finishAllRTXActivity walks this list and closes each one.
		ECloudApp.activityList.addFirst(activity);
	}

	/**
	 * resume
	 * 
	 * @param activity
	 */
	public void onResume(String activity) {
		// Records a visible screen by name. With at least one recorded screen, the service is sent
		// its BACKGROUND action.
		ECloudApp.activitys.add(activity);

		// 使用intentservice形式
		if (ECloudApp.activitys.size() > 0) {
			Intent i = new Intent(context, CommunicationService.class);
			i.setAction("com.evlenor.ecloud.communication.BACKGROUND");
			context.startService(i);
		}
	}

	/**
	 * onstop
	 * 
	 * @param activity
	 */
	public void onStop(String activity) {
		// When the last recorded screen stops and the user has not logged out, the service is sent
		// its FOREGROUND action; after logout nothing is sent.
		ECloudApp.activitys.remove(activity);

		if (!ECloudApp.i().isLogout()) {
			// 使用intentservice形式
			if (ECloudApp.activitys.size() == 0) {
				Intent i = new Intent(context, CommunicationService.class);
				i.setAction("com.evlenor.ecloud.communication.FOREGROUND");
				context.startService(i);
			}

		}
	}

	/**
	 * IMManager.getInstance.onDestroy(this); activity(this)
	 */
	public void onDestroy(Activity activity) {
		ECloudApp.activityList.remove(activity);
	}

	@Override
	public int imLogin(String value, String password, boolean asyn) {

		// A missing init is only logged through a caught exception; the method does not stop here.
		if (!isInit) {
			try {
				DBLog.writeLoseMesage("IMManager imLogin(): IMManager isn’t initialized");
				throw new Exception("IMManager isn’t initialized");
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		LogHelper.test("IM LOGIN");
		// Uses the stored context, so it throws if initIMManager has never run.
		settings = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		// The content observer is registered only once; imLogout unregisters it and sets the field
		// back to null.
		if (chatMessageListener == null) {
			chatMessageListener = new NewChatMessageListener(managerHandler);
			context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);
		}
		LogHelper.test("IMManagerimLogin---------------------------------start");

		name = value;
		pass = password;
		// Resets the full-update guard so the first notice after this login is accepted.
		entireUpdateTimestamp = 0;

		try {			
			ECloudApp.i().getLoginInfo().setLoginName(name);
			ECloudApp.i().getLoginInfo().setLoginPassword(pass);
			ECloudApp.i().getLoginInfo().setUsercode(name);

			// Looks up the user id from the user proxy; it is stored only when it is positive, so
			// a failed lookup keeps any earlier id.
			UserInfo user = LinkManager.getUserProxy().getUserInfo(context, value);
			if (ValidUtils.isValid(user) && user.getUserId() > 0) {
				ECloudApp.i().getLoginInfo().setUserid(user.getUserId());
				DBLog.writeLoseMesage("imLogin-LinkManager.getUserProxy().getUserInfo----username=" + value + ",info.getUserId()=" + user.getUserId());
			}
			
		} catch (Exception e) {			
			e.printStackTrace();
		}

		DBLog.writeLoseMesage("IMManager imLogin(): enter--username=" + value + ",userid=" + ECloudApp.i().getLoginInfo().getUserid() + ",LoginName()=" + ECloudApp.i().getLoginInfo().getLoginName());
		LogHelper.test("IMManager imLogin(): enter");
		boolean mStarted = getSPSetting().getBoolean("started", false);
		// Clears the boot flag and removes any stored invalid-user marker before the new attempt.
		getSPSetting().edit().putBoolean("sysboot", false).commit();
		getSPSetting().edit().remove("invaliduser").commit();

		LogHelper.test("开始初始化....");

		// Already started and connected: only the login user code is updated, and no new login
		// runs.
		if (mStarted && ECloudApp.i().isConnect()) {
			getSPSetting().edit().putString("login_user_code", name).commit();
			return 0;
		}

		LogHelper.test("isLogin: " + isLogin);
		if (isLogin) {
			LogHelper.test("login repeat");
			return 8;
		}
		isLogin = true;
		// Clears any deferred login from an earlier attempt, so a late onServiceConnected will not
		// replay it.
		pendingLogin = false;

		LogHelper.test("初始化服务器...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				LogHelper.test(String.format("init IMManager %s", name));
				ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
				messengerFactory.setUser(name);
				if (messengerFactory.initService(context)) {
					// obtainMessage(what, arg1, arg2) puts the outcome in what (1 success, 0
					// failure) and the message kind in arg1.
					Message msg = managerHandler.obtainMessage(1, MESSAGE_ARG1_IMLOGIN, 0);
					managerHandler.sendMessage(msg);
				} else {
					Message msg = managerHandler.obtainMessage(0, MESSAGE_ARG1_IMLOGIN, 0);
					managerHandler.sendMessage(msg);
				}
			}
		}).start();
		return 100;
	}

	@Override
	public int imLogout(String value, boolean asyn) {
		DBLog.writeLoseMesage("IMManagerIM LOGOUT---------- Starts--username=" + value + ",userid=" + ECloudApp.i().getLoginInfo().getUserid());
		LogHelper.test("IMManagerIM LOGOUT---------- Starts");

		ECloudApp.i().setLogout(true);
		ECloudApp.i().isLoginSuccess = false;
		isInit = false;
		ECloudApp.i().saveIMManagerInit(false);

		getSPSetting().edit().putBoolean("started", false).commit();

		// hasIM is set back to true so the next login starts as an ordinary, non-manager account.
		setHasIM(true);
		if (OrganizationDAO.getInstance() != null) {
			OrganizationDAO.getInstance().deleteLoginInfo();
		}
		try {
			SyncConversationUtil.sync_start = false;
			iCommunicationService.clientExit();
		} catch (RemoteException e) {
			DBLog.writeLoseMesage("IMManagerIM LOGOUT---------- iCommunicationService.clientExit--RemoteException");
			e.printStackTrace();
		}

		if (ChatDAO.getInstance() != null)
			ChatDAO.getInstance().clear();
		
		
		if (chatMessageListener != null) {
			context.getContentResolver().unregisterContentObserver(chatMessageListener);
			chatMessageListener = null;
		}
		DBLog.writeLoseMesage("IMManagerIM LOGOUT----------  Complete");
		LogHelper.test("IMManagerIM LOGOUT Complete");
		return 1;
	}

	@Override
	public int launchChat(String[] targets, String subject, int chattype, boolean asyn) {
		return 0;
	}

	@Override
	public int getOnlineStatus(String[] target) {
		return 0;
	}

	@Override
	public int getUnReadCount(Context context, int userid) {
		// 未读数变动注册
		if (chatMessageListener == null) {
			chatMessageListener = new NewChatMessageListener(managerHandler);
			context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);
		}

		int count = ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(userid));

		LogHelper.test("获取未读数---getUnReadCount --count=" + count);
		return count;
	}

	@Override
	public void finishAllRTXActivity() {
		if (null == ECloudApp.activityList || ECloudApp.activityList.size() == 0)
			return;
		for (Activity activity : ECloudApp.activityList) {
			if (null != activity && !activity.isFinishing())
				activity.finish();
		}
		ECloudApp.activityList.clear();
	}

	@Override
	public void launchFileHelper() {
		Intent intent = new Intent(context.getApplicationContext(), FileHelperActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public float GetIMBufferSize(int bufferType) {

		float size = 0;

		File root = new File(FileHelper.ecloud_root);

		switch (bufferType) {
		// 图片
		case 1:
			size = getFileSize(root, imgFilter);
			break;
		// 文件
		case 2:
			size = getFileSize(root, fileFilter);
			break;
		case 3:
			size = getFileSize(root, allFilter);
			break;
		default:
			size = 0;
		}

		return Math.round(size / 1024.0F / 1024.0F * 100.0F) / 100.0F;
	}

	/**
	 * 删除文件/文件夹
	 * 
	 * @param bImage
	 * @param bFile
	 */
	public void CleanIMBuffer(boolean bImage, boolean bFile) {
		File root = new File(FileHelper.ecloud_root);
		if (bImage && !bFile) {
			deleteFile(root, imgFilter);
		} else if (!bImage && bFile) {
			deleteFile(root, fileFilter);
		} else if (bImage && bFile) {
			deleteFile(root, null);
		}
	}

	/**
	 * Applies each type/value pair in order: type 1 sets both sound flags, 2 only "playbytang", 3
	 * only "playbyshake", and other types are skipped. A value of 1 turns a flag on and anything
	 * else turns it off; settingsValue must be at least as long as settingsType. It always returns
	 * 0.
	 */
	public int setProfile(int[] settingsType, int[] settingsValue) {
		SharedPreferences mPrefs;
		SharedPreferences.Editor editor;
		for (int i = 0; i < settingsType.length; i++) {
			mPrefs = context.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
			editor = mPrefs.edit();
			if (settingsType[i] == 1) {
				if (settingsValue[i] == 1) {
					editor.putBoolean("playbytang", true).commit();
					editor.putBoolean("playbyshake", true).commit();
				} else {
					editor.putBoolean("playbytang", false).commit();
					editor.putBoolean("playbyshake", false).commit();
				}
			} else if (settingsType[i] == 2) {
				if (settingsValue[i] == 1) {
					editor.putBoolean("playbytang", true).commit();
				} else {
					editor.putBoolean("playbytang", false).commit();
				}
			} else if (settingsType[i] == 3) {
				if (settingsValue[i] == 1) {
					editor.putBoolean("playbyshake", true).commit();
				} else {
					editor.putBoolean("playbyshake", false).commit();
				}
			}
		}
		return 0;
	}

	/**
	 * Adds up file lengths recursively, applying the same filter at every level; a plain file
	 * returns its own length, and a directory that cannot be listed counts as 0.
	 */
	private long getFileSize(File file, FileFilter filter) {

		long size = 0;

		if (file.isDirectory()) {

			File[] files;

			if (filter == null) {
				files = file.listFiles();
			} else {
				files = file.listFiles(filter);
			}

			if (files != null && files.length > 0) {

				for (File f : files) {

					if (f.isDirectory()) {
						size += getFileSize(f, filter);
					} else {
						size += f.length();
					}

				}

			}

		} else {
			size = file.length();
		}

		return size;
	}

	/**
	 * Deletes matching files recursively but stops at any directory whose path ends in "album", so
	 * portraits are kept.
	 */
	private void deleteFile(File file, FileFilter filter) {

		if (file.isDirectory()) {
			if (file.getAbsolutePath().endsWith("album")) {
				return;
			}
			File[] files;

			if (filter == null) {
				files = file.listFiles();
			} else {
				files = file.listFiles(filter);
			}

			if (files != null && files.length > 0) {

				for (File f : files) {

					if (f.isDirectory()) {
						deleteFile(f, filter);
					} else {
						f.delete();
					}

				}
				// A filtered listing can leave files that do not match, so the folder is deleted
				// only when a full listing shows it is empty.
				if (file.listFiles().length == 0) {// 本身是文件夹没有内容了文件夹也需要删除
					file.delete();
				}

			} else {
				// Nothing matched the filter: the folder is deleted only if it has no entries at
				// all.
				if (file.listFiles().length == 0) {
					file.delete();
					return;
				}
			}

		} else {
			file.delete();
		}

	}

	/**
	 * The type is 1-based and stored 0-based, for example type 2 is saved as index 1. Nothing
	 * changes unless isDatabaseOK passes.
	 */
	public void setLanguage(int type) {
		if (!isDatabaseOK()) {
			return;
		}
		getSPSetting().edit().putInt("lang_select_index", type - 1).commit();
		app.SetCurrnetLang(type - 1);
	}

	public void openIMSetting(Context context) {

		Intent intent = new Intent(context, CommonActivity.class);
		intent.putExtra("wangxin", 1);
		context.startActivity(intent);
	}

	/**
	 * Returns 0 when the stored "started" flag is set, otherwise 1.
	 */
	public int getAppLinkStatus() {

		boolean mStarted = getSPSetting().getBoolean("started", false);

		if (mStarted) {
			return 0;
		} else {

			return 1;
		}

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getUserId(String name) {
		return ChatDAO.getInstance().getUserIdForUserCode(name);
	}

	/**
	 * Opens ChatActivity for the chat as chattype 2, with CLEAR_TOP so screens above an existing
	 * ChatActivity are closed. It returns a separate intent that carries only finish=true.
	 */
	public Intent addMember(Context context, String chatid) {
		Intent intennt = new Intent();
		intennt.putExtra("finish", true);
		Intent intent = new Intent(context, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", 2);
		context.startActivity(intent);
		return intennt;
	}

	/**
	 * Sends the sync setting to the service as edit type 12 and stores it under a per-user key,
	 * for example "42syncvalue" for user 42. Only "1" and "0" are stored; other values are still
	 * sent.
	 */
	public void setMsgSys(String value) {

		try {
			LogHelper.test("同步消息value" + "=====>>>" + value);
			iCommunicationService.editUserInfo(12, value);
			if (value.equals("1")) {
				getSPSetting().edit().putInt(String.valueOf(app.getLoginInfo().getUserid()) + "syncvalue", 1).commit();
			} else if (value.equals("0")) {
				getSPSetting().edit().putInt(String.valueOf(app.getLoginInfo().getUserid()) + "syncvalue", 0).commit();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any stored value other than 1, or no value at all, is reported as 0.
	 */
	public int getMsgSys() {
		int value = getSPSetting().getInt(String.valueOf(app.getLoginInfo().getUserid()) + "syncvalue", 0);
		if (value == 1)
			return 1;
		else
			return 0;
	}

	@Override
	@Deprecated
	public void forward(String[] userIds) {

		LogHelper.test("forward");
		List<Integer> origin_users = new ArrayList<Integer>();
		if (null != userIds) {
			// Converts each id to an Integer and skips entries that are not numbers.
			for (String item : userIds) {
				try {
					origin_users.add(Integer.valueOf(item));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 统一处理从通讯录返回的数据
	 */
	public void notifyContactResult(Activity context, ArrayList<Integer> users, Callback<Integer> callback) {
		LogHelper.test("notifyContactResult");
		LinkManager.getUserProxy().notifyContactResult(context, users, callback);
	}

	public void onContactDestroy() {
		LogHelper.test("onContactDestroy");

		LinkManager.getUserProxy().recycle();
	}

	/**
	 * Prefix of the per-user preference key, for example "group_max_num_42" for user 42.
	 */
	private String GROUP_MAX_NUM = "group_max_num_";

	/**
	 * Takes purview parameter 1 from the login info and falls back to the stored per-user value
	 * only when that is 0, so the result is 0 when neither has been set.
	 */
	public int getMaxGroupPurview(int userid) {
		
		int maxNum = ECloudApp.i().getLoginInfo().getPurviewParam(1);
		if (maxNum == 0)
			 maxNum = getSPSetting().getInt(GROUP_MAX_NUM + userid, 0);		
		LogHelper.test("getMaxGroupPurview-------maxNum=" + maxNum + ",userid=" + userid);
		DBLog.writeLoseMesage("getMaxGroupPurview-------maxNum=" + maxNum + ",userid=" + userid);
		return maxNum;
	}

	public void setMaxGroupPurview(int userid, int maxNum) {
		LogHelper.test("setMaxGroupPurview-------maxNum=" + maxNum + ",userid=" + userid);
		DBLog.writeLoseMesage("setMaxGroupPurview-------maxNum=" + maxNum + ",userid=" + userid);
		// Goes through the shared cached editor, the same one the notice-status setters use.
		getSharedEditor().putInt(GROUP_MAX_NUM + userid, maxNum).commit();
	}

	/**
	 * 加入1V1聊天
	 * 
	 * @param userid
	 */
	public void launchChat(Context context, int userid) {
		LogHelper.test("IMManager--launchChat--userid=" + userid);
		DBLog.writeLoseMesage("IMManager--launchChat--userid=" + userid);
		UserInfo user = LinkManager.getUserProxy().getUserInfo(context, userid);

		Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
		intent.putExtra("subject", user == null ? "未知用户" : user.getUserName());
		intent.putExtra("chatid", String.valueOf(userid));
		intent.putExtra("chattype", 0);
		context.startActivity(intent);
	}

	@Override
	public int launchChat(String[] target) {
		return 0;
	}

	@Override
	public int launchChatWithChatId(String[] target, String chatId) {
		return 0;
	}

	public void notifyAvatarSuccess(int userid) {
		LinkManager.getAvatarProxy().onAvatarSuccess(userid);
	}

	public void notifyAvatarFailed(int userid) {
		LinkManager.getAvatarProxy().onAvatarFailed(userid);
	}

	public void setIsNotify(boolean b) {
		mIsNotify = b;

	}

	public boolean isNotify() {
		return mIsNotify;
	}

	/**
	 * Posts an UNREAD message to the given handler on every change; it is registered with
	 * descendant notification on, so changes to child URIs of Chat.CONTENT_URI also trigger it.
	 */
	private static class NewChatMessageListener extends ContentObserver {
		private Handler handler;

		public NewChatMessageListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		public void onChange(boolean selfChange) {
			Message msg = this.handler.obtainMessage(0, MESSAGE_ARG1_UNREAD, 0);
			this.handler.sendMessage(msg);
		}
	}

	public boolean isHasIM() {
		return hasIM;
	}

	public void setHasIM(boolean hasIM) {
		// Writes the static field through the instance, so every caller sees the change.
		this.hasIM = hasIM;
	}

	public void launchCollection(Context context) {
		Intent intent = new Intent(context, ChatCollectionActivity.class);
		context.startActivity(intent);
	}

	/*******************
	 * 固定群组
	 **********************/
	/**
	 * 固定群组列表
	 * 
	 * @return
	 */
	public ArrayList<ChatModel> loadFGroupList(int userid) {

		// Filled by ChatDAO into a new list, so callers get an empty list when there are no fixed
		// groups.
		ArrayList<ChatModel> vgroupslist = new ArrayList<ChatModel>();
		ChatDAO.getInstance().loadFGroupChat(vgroupslist, userid);

		return vgroupslist;
	}

	/**
	 * 固定群组界面
	 * 
	 * @param context
	 */
	public void launchFGroup(Context context) {

		Intent intent = new Intent(context, FixedGroupActivity.class);
		context.startActivity(intent);
	}

	/*******************
	 * 固定群组--结束
	 **********************/
	public void launchDepartmentGroup(Context context) {
		Intent intent = new Intent(context, DepartmentGroupActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Does nothing when chatModel fails validation; otherwise opens ChatActivity with the model's
	 * subject, chat id and chat type.
	 */
	public void launchGroupChatWithChatInfo(Context context, ChatModel chatModel) {
		if (ValidUtils.isValid(chatModel)) {
			Intent i = new Intent(context, ChatActivity.class);
			i.putExtra("subject", chatModel.getSubject());
			i.putExtra("chatid", chatModel.getChatid());
			i.putExtra("chattype", chatModel.getChattype());
			context.startActivity(i);
		}
	}

	/**
	 * 加载常用群
	 * 
	 * @param userid
	 */
	public ArrayList<GroupElement> loadFreqGroup(int userid) {
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		OrganizationDAO.getInstance().loadFreqGroup(userid, vgroupslist);
		return vgroupslist;
	}

	/**
	 * 启动常用群界面
	 * 
	 * @param context
	 */
	public void launchFreqGroup(Context context) {
		Intent intent = new Intent(context, CommonGroupActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 启动通讯录群组界面
	 * 
	 * @param context
	 */
	public void launchContactGroup(Context context) {
		Intent intent = new Intent(context, ContactGroupActivity.class);
		context.startActivity(intent);
	}

	public void launchPlatform(Activity context) {
		PlatformConversationActivity.launch(context);
	}

	/**
	 * Content types 0 and 7 pass v itself as "value". Every other type passes filepath as "value",
	 * v as "name" and size as "filesize"; for example a file forward sends the path, the display
	 * name and the byte size.
	 */
	public void launchForward2IM(Activity context, int type, String v, String filepath, int size) {
		Intent intent = new Intent(context, ForwardActivity.class);
		intent.putExtra("contentType", type);
		if (type != 0 && type != 7) {
			intent.putExtra("value", filepath);
			intent.putExtra("filesize", size);
			intent.putExtra("name", v);
		} else {
			intent.putExtra("value", v);
		}
		context.startActivity(intent);
	}

	public boolean getOfflineStatus() {
		LogHelper.test("getOfflineStatus---通知状态变更-=");
		return getSPSetting().getBoolean("offline_notice_status", false);
	}

	public void setOfflineStatus(boolean offlineStatus) {
		LogHelper.test("setOfflineStatus---通知状态变更-offlineStatus=" + offlineStatus);
		DBLog.writeLoseMesage("setOfflineStatus---通知状态变更-offlineStatus=" + offlineStatus);
		// put and commit each call getSharedEditor, which returns the same cached editor, so the
		// commit includes the value just put.
		getSharedEditor().putBoolean("offline_notice_status", offlineStatus);
		getSharedEditor().commit();
	}

	public boolean getOnlineStatus() {
		LogHelper.test("getOnlineStatus---通知状态变更-");
		return getSPSetting().getBoolean("online_notice_status", false);
	}

	public void setOnlineStatus(boolean onlineStatus) {
		LogHelper.test("setOnlineStatus---通知状态变更-onlineStatus=" + onlineStatus);
		DBLog.writeLoseMesage("setOnlineStatus---通知状态变更-onlineStatus=" + onlineStatus);
		getSharedEditor().putBoolean("online_notice_status", onlineStatus);
		getSharedEditor().commit();
	}

	public boolean getOnlineSoundStatus() {
		LogHelper.test("getOnlineSoundStatus---通知状态变更-=");
		return getSPSetting().getBoolean("online_notice_sound_status", false);
	}

	public void setOnlineSoundStatus(boolean soundStatus) {
		LogHelper.test("setOnlineSoundStatus---通知状态变更-soundStatus=" + soundStatus);
		DBLog.writeLoseMesage("setOnlineSoundStatus---通知状态变更-soundStatus=" + soundStatus);
		getSharedEditor().putBoolean("online_notice_sound_status", soundStatus);
		getSharedEditor().commit();
	}

	public boolean getOnlineViberateStatus() {
		LogHelper.test("getOnlineViberateStatus---通知状态变更-");
		return getSPSetting().getBoolean("online_notice_viberate_status", false);
	}

	public void setOnlineViberateStatus(boolean viberateStatus) {
		LogHelper.test("setOnlineViberateStatus---通知状态变更-viberateStatus=" + viberateStatus);
		DBLog.writeLoseMesage("setOnlineViberateStatus---通知状态变更-viberateStatus=" + viberateStatus);
		getSharedEditor().putBoolean("online_notice_viberate_status", viberateStatus);
		getSharedEditor().commit();
	}

	public void nitifyNoticeStatusChange() {
		LogHelper.test("nitifyNoticeStatusChange---通知状态变更刷新");
		DBLog.writeLoseMesage("nitifyNoticeStatusChange---通知状态变更刷新");
		// Posts an empty payload under this bus key; subscribers re-read the status getters
		// themselves.
		Bus.post("chat_notice_status_notify", "");
	}

	/**
	 * Returns false while "databaseEncrypted" is 0. Otherwise any positive "logintimes" passes,
	 * and failing that a nonzero "databasecopyed" passes. Example: encrypted 1, logintimes 0,
	 * copied 0 gives false.
	 */
	private boolean isDatabaseOK() {
		SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		// 是否加密过
		int Encrypted = mPrefs.getInt("databaseEncrypted", 0);
		if (Encrypted == 0)
			return false;

		// 是否第二版加密过
		if (mPrefs.getInt("logintimes", 0) > 0)
			return true;

		// 老用户判断是否有copy过，
		int tamp = mPrefs.getInt("databasecopyed", 0);
		if (tamp != 0) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取偏好设置
	 * 
	 * @return
	 */
	private SharedPreferences getSPSetting() {
		if (!ValidUtils.isValid(settings)) {
			settings = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		}
		return settings;
	}

	/**
	 * 获取获取偏好设置编辑器
	 * 
	 * @return
	 */
	private SharedPreferences.Editor getSharedEditor() {
		if (!ValidUtils.isValid(sharedEditor)) {
			sharedEditor = getSPSetting().edit();
		}
		return sharedEditor;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Starts the scanner for a result and passes the "result_string" extra to handleQrCodeResult;
	 * a null result intent is only logged.
	 */
	public void openQrScan(final Activity context) {
		LogHelper.test("openQrScan");
		DBLog.writeLoseMesage("openQrScan");

		ForResultUtil.startActivityForResult(context, CaptureActivity.start(context), data -> {
			if (data != null) {
				String result = data.getExtras().getString("result_string");
				DBLog.writeLoseMesage("openQrScan---data !=null,result=" + result);
				handleQrCodeResult(context, result);

			} else {
				DBLog.writeLoseMesage("openQrScan---data =null");
			}
		});
	}

	public void sendScanResult(Context context, String result) {
		LogHelper.test("扫二维码得到的字符串信息,sendScanResult----result=" + result);
		DBLog.writeLoseMesage("扫二维码得到的字符串信息,sendScanResult----result=" + result);
		Intent intent = new Intent();
		intent.putExtra(SCAN_RESULT, result);
		intent.setAction(INTENT_ACTION_SCAN_RESULT);
		// Sent as an ordered broadcast with no receiver permission, so receivers get it one at a
		// time by priority and any of them can stop it going further.
		context.sendOrderedBroadcast(intent, null);
	}

	/**
	 * 发送申请验证接口
	 */
	public void sendVerify(int destuserid, int applicantUserid, String remark, ChatControlRequest.ChatControlListener listener) {

		LogHelper.test("sendVerify,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",remark=" + remark);
		DBLog.writeLoseMesage("sendVerify,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",remark=" + remark);
		// Delegates to the shared ChatControlRequest; the listener gets the server reply.
		ChatControlRequest.getInstance().sendVerify(destuserid, applicantUserid, remark, listener);
	}

	/**
	 * 发送验证结果接口
	 */
	public void sendVerifyResult(int destuserid, int applicantUserid, String remark, int result, ChatControlRequest.ChatControlListener listener) {
		LogHelper.test("sendVerifyResult,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",remark=" + remark + ",result=" + result);
		DBLog.writeLoseMesage("sendVerifyResult,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",remark=" + remark + ",result=" + result);
		ChatControlRequest.getInstance().sendVerifyResult(destuserid, applicantUserid, remark, result, listener);
	}

	/**
	 * 请求有权限限制的用户列表
	 */
	public void getLimitedList(ChatControlRequest.ChatControlListener listener) {
		ChatControlRequest.getInstance().getLimitedList(listener);
	}

	/**
	 * 申请验证广播
	 * 
	 * @param context
	 */
	public void notifySendVerify(Context context, String result) {
		LogHelper.test("notifySendVerify,result=" + result);
		DBLog.writeLoseMesage("notifySendVerify,result=" + result);
		Intent intent = new Intent();
		// Uses the NOTIFY_SEND_VERIFY key, which has the same text as NOTIFY_SEND_VERIFY_RESULT,
		// so this broadcast and the result broadcast carry the same extra name.
		intent.putExtra(NOTIFY_SEND_VERIFY, result);
		intent.setAction(INTENT_ACTION_NOTIFY_SEND_VERIFY);
		context.sendBroadcast(intent);
	}

	/**
	 * 申请验证结果广播
	 * 
	 * @param context
	 */
	public void notifySendVerifyResult(Context context, String result) {
		LogHelper.test("notifySendVerifyResult,result=" + result);
		DBLog.writeLoseMesage("notifySendVerifyResult,result=" + result);
		Intent intent = new Intent();
		intent.putExtra(NOTIFY_SEND_VERIFY, result);
		intent.setAction(INTENT_ACTION_NOTIFY_SEND_VERIFY_RESULT);
		context.sendBroadcast(intent);
	}

	/**
	 * 权限变更接口
	 * 
	 * @param hasPower
	 *            权限状态
	 */
	public void powerChanged(int destuserid, int applicantUserid, int hasPower, ChatControlRequest.ChatControlListener listener) {
		LogHelper.test("powerChanged,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",hasPower=" + hasPower);
		DBLog.writeLoseMesage("powerChanged,destuserid=" + destuserid + ",applicantUserid=" + applicantUserid + ",hasPower=" + hasPower);
		ChatControlRequest.getInstance().powerChange(destuserid, applicantUserid, hasPower, listener);
	}

	/**
	 * 权限变更广播
	 */
	public void notifyPowerChanged(Context context, String result) {
		LogHelper.test("notifyPowerChanged,result=" + result);
		DBLog.writeLoseMesage("notifyPowerChanged,result=" + result);
		Intent intent = new Intent();
		intent.putExtra(NOTIFY_POWER_CHANGE, result);
		intent.setAction(INTENT_ACTION_NOTIFY_POWER_CHANGE);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置免打扰
	 * 
	 * @param context
	 * @param set_notice
	 */
	public void setNotice(Context context, boolean set_notice) {
		LogHelper.test("setNotice,set_notice=" + set_notice);
		DBLog.writeLoseMesage("setNotice,set_notice=" + set_notice);
		Intent intent = new Intent();
		intent.putExtra(SET_NOTICE, set_notice);
		intent.setAction(INTENT_ACTION_SET_NOTICE);
		context.sendBroadcast(intent);
	}

	/**
	 * 获取平台链登录凭据
	 * 
	 * @param userCode
	 * @return
	 */
	public String getPLCookie(String userCode) {
		String PLCookie = "";
		try {
			PLCookie = TokenUtils.getLtpaToken(userCode, "YOUR_LTPA_SECRET", 10L, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.test("getPLCookie---username=" + userCode);
		DBLog.writeLoseMesage("getPLCookie---username=" + userCode);
		return PLCookie;
	}

	/**
	 * 保存一条文本消息并通过通信服务发送
	 */
	public void sendTextMessage(String message, String chatid, int chattype, int destuserid) {
		int msgType = 0;
		int receipt = 0;
		ChatContentModel model = new ChatContentModel();
		// 服务器时间加上本地开机以来的偏移，得到当前毫秒时间
		long chatTime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chatSeconds = (int) (chatTime / 1000L);
		model.setChatid(chatid);
		model.setSelfid(destuserid);
		model.setContenttype(0);
		model.setReadflag(1);
		model.setUsername(ECloudApp.i().getLoginInfo().getUsername());
		model.setChattime(chatSeconds);
		model.setUserid(destuserid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setContent(message);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		// The message id is built from the send second and the destination id, and the saved copy
		// is looked up again by this id.
		model.setMsgid(StringUtil.getMessageId(chatSeconds, destuserid));
		ChatDAO.getInstance().saveChatContent(chattype, model, false);

		String modelJson = new Gson().toJson(model);
		LogHelper.test("saveMsgContent---message=" + message + ",chatid=" + chatid + ",chattype=" + chattype + ",destuserid=" + destuserid + ",model=" + modelJson);
		DBLog.writeLoseMesage("saveMsgContent---message=" + message + ",chatid=" + chatid + ",chattype=" + chattype + ",destuserid=" + destuserid + ",model=" + modelJson);

		ChatContentModel savedModel = ChatDAO.getInstance().getChatContentModel(model.getMsgid());
		// Nothing is sent unless the save can be read back.
		if (ValidUtils.isValid(savedModel)) {
			String savedJson = new Gson().toJson(savedModel);
			LogHelper.test("sendMessage-saved_model!=null--message=" + message + ",chatid=" + chatid + ",chattype=" + chattype + ",destuserid=" + destuserid + ",saved_model=" + savedJson);
			DBLog.writeLoseMesage("sendMessage-saved_model!=null--message=" + message + ",chatid=" + chatid + ",chattype=" + chattype + ",destuserid=" + destuserid + ",saved_model=" + savedJson);
			try {
				if (!app.isConnect()) {
					// 非在线状态，断开后重新登录，登录返回后再发送
					LogHelper.test("!app.isConnect()=true,非在线状态,断开重连,name=" + name);
					DBLog.writeLoseMesage("!app.isConnect()=true,非在线状态,断开重连,name=" + name);
					// imLogout clears the started flag, so the imLogin call below cannot take its
					// early 0 return and starts a new login.
					imLogout(name, true);
					iCommunicationService.registerLoginCallback(new ILoginCallback.Stub() {
						@Override
						public void onLogin(int code) throws RemoteException {
							// Unregisters itself first so it fires only once, then sends whatever
							// login code was returned.
							iCommunicationService.unregisterLoginCallback(this);
							iCommunicationService.sendMessage(savedModel.getId(), savedModel.getChatid(), savedModel.getMsgid(),
									savedModel.getContenttype(), message, savedModel.getChattime(), chattype,
									savedModel.getMsgType(), Integer.valueOf(chatid));
						}
					});
					imLogin(name, pass, true);
					return;
				}
				iCommunicationService.sendMessage(savedModel.getId(), savedModel.getChatid(), savedModel.getMsgid(),
						savedModel.getContenttype(), message, savedModel.getChattime(), chattype,
						savedModel.getMsgType(), Integer.valueOf(chatid));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Shows the group result on its looper. A nonzero arg1 is a failure and shows a create or
	 * invite toast depending on what (0 means create). On success, arg2 1 broadcasts a forward
	 * action with the member names as subject; any other arg2 opens the group chat with CLEAR_TOP.
	 */
	class ChatGroupHandler extends Handler {

		private Context context;
		String value;
		int filesize;
		String name;
		String url;

		public ChatGroupHandler(Context context) {
			this.context = context;
		}
		
		public ChatGroupHandler(Context context, ChatModel model, String value,
				int filesize,String name ,String url) {
			
			this.context = context;
			this.model = model;
			this.value = value;
			this.filesize = filesize;
			this.name = name;
			this.url = url;
		}

		private ChatModel model;

		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				if (msg.what == 0) {// 创建群
					Toast.makeText(context, context.getResources().getString(R.string.create_group_chat_fail), Toast.LENGTH_SHORT).show();// 创建群聊失败
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.invate_contact_fail), Toast.LENGTH_SHORT).show();// 邀请好友失败
				}
			} else {
				
				if (msg.arg2 == 1) {
					
					String sbuject=ChatDAO.getInstance().getChatMemberName(chatid);
					
					Intent forword_intent = new Intent();
					forword_intent.setAction(ACTION_HUAXIA_FORWARD_RECEVIER);
					forword_intent.putExtra("subject", sbuject);
					forword_intent.putExtra("chattype", 1);
					forword_intent.putExtra("chatid", chatid);
					context.sendBroadcast(forword_intent);
				} else {
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("chatid", chatid);
					intent.putExtra("chattype", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		}
	}

	// 群管理
	private class ChatGroupThread extends Thread {

		private int type;
		private HashMap<Integer, String> users;
		private int from;
		private Vector<Integer> notifier = new Vector<Integer>();

		public ChatGroupThread(int type, HashMap<Integer, String> users, int from) {
			this.type = type;
			this.users = users;
			this.from = from;
		}

		@Override
		public void run() {
			// The subject starts with the user's own name and adds other members' names while it
			// is shorter than 10 characters. Example: "u1," has length 3, so "u2," and "u3," are
			// added (length 9), then "u4," (length 12), and then it stops; removing the last comma
			// gives "u1,u2,u3,u4".
			StringBuffer sb = new StringBuffer();
			sb.append(ECloudApp.i().getLoginInfo().getUsername());
			sb.append(",");
			// Every key goes into userids, the current user included; only the subject skips the
			// user's own name.
			int[] userids = new int[users.size()];
			int index = 0;
			for (Integer key : users.keySet()) {
				userids[index++] = key;
				if (sb.length() < 10 && key != ECloudApp.i().getLoginInfo().getUserid()) {
					String name = users.get(key);
					sb.append(name);
					sb.append(",");
				}
			}
			sb.setLength(sb.length() - 1);
			LogUtil.S(TAG, "101添加人员测试======>>>type:" + type + " userids:" + userids[0] + " length:" + userids.length);
			if (type == 0) {
				try {
					iCommunicationService.createChatGroup(chatid, sb.toString(), userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					iCommunicationService.editChatGroupMember(ECloudApp.i().getLoginInfo().getUserid(), chatid, 0, userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// If no result has arrived after the wait, arg1 1 reports failure. A result added
			// before the wait starts is still found, but only after the full timeout.
			synchronized (notifier) {
				try {
					notifier.wait(35000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					if (chatGroupHandler != null) {
						Message msg = chatGroupHandler.obtainMessage();
						msg.what = type;
						msg.arg1 = 1;
						msg.arg2 = from;
						chatGroupHandler.sendMessage(msg);
					}
				} else {
					if (chatGroupHandler != null) {
						int result = notifier.remove(0);
						Message msg = chatGroupHandler.obtainMessage();
						msg.what = type;
						msg.arg1 = result;
						msg.arg2 = from;
						chatGroupHandler.sendMessage(msg);
					}
				}
			}
		}

		/**
		 * Unregisters mCallback before queuing the result, so later group events do not add to
		 * this thread's queue.
		 */
		public void notifyGroup(int result) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	// 头像上传结果等待，超时按失败处理
	private class AlbumUploadTimeoutThread extends Thread {

		private Vector<Integer> notifier = new Vector<Integer>();

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					notifier.wait(30000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					Message msg = managerHandler.obtainMessage(1, MESSAGE_ARG1_ALUMB_EDIT, 0);
					managerHandler.sendMessage(msg);
				} else {
					int result = notifier.remove(0);
					Message msg = managerHandler.obtainMessage(result, MESSAGE_ARG1_ALUMB_EDIT, 0);
					managerHandler.sendMessage(msg);
				}
			}
		}

		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * Checks run in order, so text containing "uuid" goes to ScanCode even if it also contains
	 * "GROUP"; text that matches no check is sent on as a scan-result broadcast.
	 */
	public void handleQrCodeResult(Context context, String result) {
		LogHelper.test("IMManagerhandleQrCodeResult扫码结果:" + result);
		DBLog.writeLoseMesage("IMManagerhandleQrCodeResult扫码结果:" + result);
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(context, "二维码识别失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.contains("uuid")) {
			ScanCode.submit(context, result);

		} else if (result.contains("addFavoriteContact") && result.contains("userid")) {

		} else if (result.contains("GROUP")) {
			addToGroup(context, result);
		} else {
			getInstance().sendScanResult(context, result);
		}
	}

	private String qrGroupId;
	private String groupName;
	private String qrId;
	/**
	 * All five JSON fields must be present, because getInt and getString throw when one is
	 * missing, and the error is then only printed. The group id, name and QR id are kept in fields
	 * for disposeResult.
	 */
	private void addToGroup(Context mContext, String result) {
		// 二维码内容为JSON: id、groupId、type、t、groupName
		try {
			JSONObject jsonObject = new JSONObject(result);

			String qrid = jsonObject.getString("id");
			String groupId = jsonObject.getString("groupId");
			jsonObject.getInt("type");
			jsonObject.getString("t");
			groupName = jsonObject.getString("groupName");
			qrGroupId = groupId;
			qrId = qrid;
			QrCodeCheckRequest qrCodeCheckRequest = QrCodeCheckRequest.getInstance();
			qrCodeCheckRequest.qrCodeCheck(qrId, new QrCodeCheckRequest.QrCodeCheckListener() {

				@Override
				public void onSuccess(String json) {
					// disposeResult reads the fields, not these arguments, so it uses whichever
					// scan last stored them when the server reply arrives.
					disposeResult(mContext, json);
				}

				@Override
				public void onError(String e) {
					LogHelper.test("qrCodeCheckRequest---errorMessage=" + e);
					DBLog.writeLoseMesage("qrCodeCheckRequest---errorMessage=" + e);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void disposeResult(Context mContext, String result) {
		LogHelper.test("disposeResult---check Qr code result=" + result);
		DBLog.writeLoseMesage("disposeResult---check Qr code result=" + result);
		// A server reply of exactly "1" means the code is valid; any other reply shows the expired
		// dialog.
		if (ValidUtils.isValid(result) && result.equals("1")) {
			// 检测自己是否已是群成员，如果是则直接进去，不是要先申请
			List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(qrGroupId);
			for (ChatMemberModel chatMember : memberlist) {
				if (chatMember.getUserid() == ECloudApp.i().getLoginInfo().getUserid()) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatid", qrGroupId);
					intent.putExtra("chattype", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
					return;
				}
			}
			QrCodeConfirmAddActivity.launch(mContext, qrGroupId, groupName, qrId);
		} else {
			DialogUtils.showDialogTips(mContext, mContext.getResources().getString(R.string.qrcode_has_expired), mContext.getResources().getString(R.string.ok), new DialogUtils.OnOkCancelListener() {
				@Override
				public void onOk() {

				}

				@Override
				public void onCancel() {

				}
			});
		}
	}
	
	
	/**
	 * 判断账号id是否为管理员
	 */
	public boolean isManager = false;

	/**
	 * Same as the full overload with isManager false.
	 */
	public void initIMManager(Context context, String name, String pass, Class<? extends Activity> launchActivity) {
		initIMManager(context,name,pass,launchActivity,false);
	}

	/**
	 * 初始化IM并登录
	 * @param context
	 * @param name 用户名
	 * @param pass 密码
	 * @param launchActivity 启动界面
	 * @param isManager 是否管理员账号
	 */
	public void initIMManager(Context context, String name, String pass, Class<? extends Activity> launchActivity, boolean isManager) {
		DBLog.writeLoseMesage("IMManager initIMManager(): enter---ECloudApp.i().getLoginInfo().getUserId()=" + ECloudApp.i().getLoginInfo().getUserid() + ",username=" + name + ",isManager=" + isManager);
		LogHelper.test("IMManager initIMManager(): enter---ECloudApp.i().getLoginInfo().getUserId()=" + ECloudApp.i().getLoginInfo().getUserid() + ",username=" + name + ",isManager=" + isManager);
		if (context == null) {
			LogHelper.e("initIMManager--Context can not be null");
			DBLog.writeLoseMesage("initIMManager---Context can not be null");
			return;
		}
		this.context = context;
		this.isManager = isManager;
		
		settings = ECloudApp.i().getApplicationContext().getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		sharedEditor = settings.edit();
		
		if (launchActivity != null) {
			this.mOALaunchActivity = launchActivity;
		}

		if (chatMessageListener == null) {
			chatMessageListener = new NewChatMessageListener(managerHandler);
			this.context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);
		}

		if (isManager) {
			//当前账号id为管理员账号
			setHasIM(false);
			LogHelper.e("initIMManager--Manager account");
			DBLog.writeLoseMesage("initIMManager----Manager account");
			return;
		} else {
			setHasIM(true);
		}
		
		try {
			UserInfo user = LinkManager.getUserProxy().getUserInfo(context, name);
			// The proxy's user id is used and saved against the user code when it is nonzero;
			// otherwise the id saved earlier for this user code is used when it is positive.
			if (ValidUtils.isValid(user) && ValidUtils.isValid(Integer.valueOf(user.getUserId())) && user.getUserId() != 0) {
				DBLog.writeLoseMesage("IMManager initIMManager(): enter---info.getUserId()" + user.getUserId());
				ECloudApp.i().getLoginInfo().setUserid(user.getUserId());
				ECloudApp.i().saveUseridWithUsercode(name, user.getUserId());
			} else {
				int userid = ECloudApp.i().getCurrentUserid(name);
				if (userid > 0) {
					ECloudApp.i().getLoginInfo().setUserid(userid);
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		// isInit is cleared and saved first, so the block below runs on every call and starts a
		// fresh init and login each time.
		isInit = false;
		ECloudApp.i().saveIMManagerInit(isInit);
		if (!this.isInit) {
			this.isInit = true;
			ECloudApp.i().saveIMManagerInit(isInit);
			this.name = name;
			this.pass = pass;
			boolean sync_init = RcSyncMsgSdkApi.sdk_init(Api.XSERVICE_HOST, name, FileHelper.ECLOUD_ROMOTE_DB);
			LogHelper.test("RcSyncMsgSdkApi----sync_init=" + sync_init);
			DBLog.writeLoseMesage("RcSyncMsgSdkApi----sync_init=" + sync_init);
			
			DBLog.writeLoseMesage("IMManager initIMManager(): enter--username=" + name);
			
			// 重新绑定服务，并解绑上一次的连接
			Intent i = new Intent(context, CommunicationService.class);
			ChatServiceConnection previous = mServiceConnection;
			mServiceConnection = new ChatServiceConnection();
			// The new connection is bound before the previous one is unbound, so the service keeps
			// a binding throughout the swap.
			ECloudApp.i().getApplicationContext().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
			if (previous != null) {
				ECloudApp.i().getApplicationContext().unbindService(previous);
			}

			// bindService connects asynchronously, so the proxy is usually still missing here;
			// handling that is the job of pendingLogin and onServiceConnected.
			imLogin(this.name, this.pass, true);
		}
	}

	/**
	 * Stores the service proxy once it connects and resumes a login that was waiting for it.
	 */
	private final class ChatServiceConnection implements  ServiceConnection {
			
		@Override
		public void onServiceDisconnected(ComponentName name) {
	
		}
	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
	
			try {
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				DBLog.writeTaiheMesage("iCommunicationService-----onServiceConnected=====>>>"
						+ String.valueOf(iCommunicationService));
				LogHelper.test("IMManager","iCommunicationService----onServiceConnected=====>>>"
						+ String.valueOf(iCommunicationService));
				// Posts the same success message imLogin's worker thread sends, so managerHandler
				// continues from the point where it stopped.
				if (pendingLogin) {
					pendingLogin = false;
					managerHandler.sendMessage(managerHandler.obtainMessage(1, MESSAGE_ARG1_IMLOGIN, 0));
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}	
		}
	
	}
	
	public Class<? extends Activity> getOALaunchActivity() {
		return mOALaunchActivity;
	}

	public Class<? extends Activity> getMainFragment() {
		return mainFragment;
	}
	
	public String getName() {
		return name;
	}
}
