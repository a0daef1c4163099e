package com.evlenor.ecloud.im.activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.platform.PlatformChatModel;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.rcsync.RcSyncMsgUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatTitleBean;
import com.evlenor.ecloud.model.RobotUser;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.expand.bean.PlatformContent;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面
 */
@SuppressWarnings("deprecation")
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack, View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
		PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend,
		ChatRecordLongVoice.SendVoiceCallback {

	private ChatRecordLongVoice recordLongVoice;
	public static String subject = "";
	private List<ChatContentModel> chatListData;
	private ChatContentAdapter chatListAdapter;
	private PullToRefreshListView chatListView;
	private MenuHandler menuHandler;
	private FrameLayout bottom_menu_layout;
	private int chattype;
	private RefreshViewHandler refreshViewHandler;
	private String chatid;
	private boolean isFirstComeIn;
	private SharedPreferences mPrefs;
	private ChatInputEditText messageEdit;
	private ProgressBar contentLoadBar;

	private ChatRelativeLayout chatBottomLayout;
	IMChatController controller;

	private String value;
	private int fileSize;
	private String name;
	private String url;

	private boolean isRobot;

	private int unReadCount;
	private final Handler UnReadMsgHandler;
	private String voiceSavePath;
	private ArrayList<String> sharePaths;
	private int contentType;
	private String lightappcontent;
	private int plattype;
	private PlatformChatModel mPlatViewModel;
	private boolean isOtherNotice;
	private WxChatListener wxChatListener;
	private AlbumContentObserver albumDownListener;
	private Handler albumUpdateHandler;
	private int chattypeid;
	private BroadcastReceiver userStatusBroadCast;
	private int update_type;
	private BroadcastReceiver yunCodeBroadCast;
	private BroadcastReceiver fileUpdateToCloud;
	private BroadcastReceiver sendForwardMsgBroadCast;
	private boolean notInChat;
	private int msgType;
	private int receipt;
	private ArrayList<HashMap<String,Object>> batch_files;
	private List<ChatContentModel> forwardList;
	private RxPermissions rxPermissions;
	private int loadChatTime;
	private boolean isSyncRefresh;

	/**
	 * Bubble sort in place, comparing each element's toString() parsed as an int. With ">" the
	 * list ends ascending, with any other value descending. Example: [3, 1, 2] with ">" gives [1,
	 * 2, 3]. Swapped slots are written back as Integer values, and a non-numeric element throws
	 * NumberFormatException.
	 */
	public static void sortList(List list, String orderBy) {
		int i, j;
		for (i = 0; i < list.size(); i++) {
			for (j = 0; j < list.size() - i - 1; j++) {
				int a = Integer.parseInt(list.get(j).toString());
				int b = Integer.parseInt(list.get(j + 1).toString());
				if (">".equals(orderBy)) {
					if (a > b) {
						list.set(j, b);
						list.set(j + 1, a);
					}
				} else {
					if (a < b) {
						list.set(j, b);
						list.set(j + 1, a);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chattype", chattype);
		outState.putString("chatid", chatid);
		// These two keys are removed again in onDestroy; each is written by its own commit.
		mPrefs.edit().putBoolean("ischat", true).commit();
		mPrefs.edit().putString("chatid", chatid).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);

		WaterMarkerUtil.init(this);

		rxPermissions = new RxPermissions(this);

		isFirstComeIn = true;
		if (userid == 0) {

			finish();
		}

		mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);

		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		chattype = intent.getIntExtra("chattype", 0);
		contentType = intent.getIntExtra("contentType", 0);
		chattypeid = intent.getIntExtra("chattypeid", 0);
		subject = intent.getStringExtra("subject");
		isOtherNotice = intent.getBooleanExtra("isothernotice",false);
		lightappcontent = intent.getStringExtra("lightappcontent");
		plattype = intent.getIntExtra("plattype", 0);
		// A batch forward and a single file are exclusive. When "batch_forward" is present, value,
		// fileSize, name and url keep their defaults.
		if (getIntent().hasExtra("batch_forward")){
			batch_files = (ArrayList<HashMap<String,Object>>) getIntent().getSerializableExtra("batch_forward");
		}else {
			value = intent.getStringExtra("value");
			fileSize = intent.getIntExtra("filesize", 0);
			name = intent.getStringExtra("name");
			url = intent.getStringExtra("url");
		}

		LogHelper.test("ChatActivity--chatid=" + chatid + ",chattype=" + chattype + ",subject=" + subject + ",userid="
				+ userid);
		DBLog.writeLoseMesage("ChatActivity--chatid=" + chatid + ",chattype=" + chattype + ",subject=" + subject
				+ ",userid=" + userid);

		// 头部布局初始化
		initHeader();
		// 初始化聊天内容View
		initChatView();
		// 初始化语音底部View
		initVoiceBottomView();

		// 初始化表情View
		initFaceView();

		// 初始化语音View
		initVoiceView();

		// 初始化控制器
		controller = new IMChatController(this, this);
		controller.setPlatType(plattype);

		// 初始化聊天刷新组件
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setAdapter(chatListAdapter);
		refreshViewHandler.setListData(chatListData);
		refreshViewHandler.setProgressBar(contentLoadBar);
		refreshViewHandler.setListView(chatListView);
		refreshViewHandler.setController(controller);
		refreshViewHandler.setBottomBar(chatBottomLayout);

		// 初始化聊天
		initChat(true);

		menuHandler = new MenuHandler();

		// 多选的消息列表，来这里转发此消息
		if (getIntent().hasExtra("msgs_batch_forward")) {
			forwardList  = (List<ChatContentModel>) getIntent().getSerializableExtra("msgs_batch_forward");
		}
		addDisposable(Bus.register(this, "chat_title_notify", ChatTitleBean.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(bean -> {
					LogHelper.test("EventConstant.CHAT_TITLE_NOTIFY----");
					// 更新聊天页面的用户信息
					if (ValidUtils.isValid(bean) && ValidUtils.isValid(bean.getTitle()) &&
							!TextUtils.isEmpty(bean.getChatid()) && bean.getChatid().equals(chatid)) {
						String title = bean.getTitle();
						if (bean.getChatType() == 1) {
							// For chat type 1 the member count is appended, e.g. "Team" with 12
							// users shows "Team(12)".
							title = title + "(" + bean.getUserCount() + ")";
						}
						setSubject(title);
					}
					// 更新状态
					checkIsChatAvailable();
				}));

		addDisposable(Bus.register(this, "chat_refresh", String.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatidPost -> {
					// Reload only for this chat and only while nothing is shown. isSyncRefresh is
					// set before loading, so a second event arriving while the list is still empty
					// does not start another load.
					if (ValidUtils.isValid(chatidPost) && chatidPost.equals(chatid) && chatListData.size() == 0 && !isSyncRefresh) {
						isSyncRefresh = true;
						LogHelper.test("ChatActivity-EventConstant.CHAT_REFRESH-- controller.loadChatContent(0)");
						DBLog.writeLoseMesage("ChatActivity-EventConstant.CHAT_REFRESH-- controller.loadChatContent(0)");
						controller.loadChatContent(0);
					}
				}));

		IntentFilter intentfilter = new IntentFilter("com.evlenor.ecloud.im.online");
		intentfilter.addAction("com.evlenor.ecloud.im.disconnect");
		intentfilter.addAction("com.evlenor.ecloud.im.connect");

		IntentFilter sendForwordintentfilter = new IntentFilter();
		sendForwordintentfilter.addAction("send_forward_msg");

		registerReceiver(sendForwardMsgBroadCast, sendForwordintentfilter);
		registerReceiver(userStatusBroadCast, intentfilter);

		IntentFilter intent2 = new IntentFilter("com.evlenor.ecloud.im.yuncode");
		registerReceiver(yunCodeBroadCast, intent2);

		recordLongVoice = new ChatRecordLongVoice(voiceSavePath, this);

		IntentFilter fileToCloudFilter = new IntentFilter("com.evlenor.ecloud.im.action_file_update_to_cloud");
		registerReceiver(fileUpdateToCloud,fileToCloudFilter);

		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
		wxChatListener = new WxChatListener(UnReadMsgHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, true, wxChatListener);



		if (getIntent().hasExtra("sharePaths")){
			sharePaths = intent.getStringArrayListExtra("sharePaths");
			if (sharePaths != null && !sharePaths.isEmpty()){
				sendShareInfo();
			}
		}
		// Labelled so break leaves the whole if block after the first matching robot, which adds
		// at most one greeting.
		loop:
		if (chattype == 0){

			for (RobotUser robot:ECloudApp.i().robotList){

				if (chatid.equals(robot.getUserId()+"")){

					ChatContentModel ccm = new ChatContentModel();
					// Server time estimated as the last server seconds plus the time elapsed since
					// then. Example: server time 1000 s and 5000 ms elapsed gives 1,005,000 ms,
					// stored as chattime 1005.
					long serverOrLocalTime = app.getServerCurrentTime() * 1000L
							+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
					ccm.setChatid(chatid);
					ccm.setSelfid(userid);
					ccm.setContenttype(0);
					ccm.setReadflag(1);
					ccm.setChattime((int) (serverOrLocalTime / 1000L));
					ccm.setChatdate("");
					ccm.setUserid(robot.getUserId());
					ccm.setFromToFlag(1);
					ccm.setContent(robot.getGreetingStr());
					ccm.setMsgType(0);
					// Robot chat "3" gets a fixed display name; other robots keep the model's
					// default.
					if (chatid.equals("3")) {
						ccm.setUsername("文件助手");
					}
					chatListData.add(ccm);

					isRobot = true;

					break loop;
				}
			}

		}else {

			refreshChatMember();
		}

		mPlatViewModel = new PlatformChatModel();
		mPlatViewModel.bindService(this);
		if (plattype == 6) {

			queryPlatMenu();

			chatListView.setRefreshable(true);

			setTitleRightButtonSrc(R.drawable.title_btn_contact);
			disableForDeleted();

			// For plattype 6 the chatid must be a numeric platform id, otherwise this throws
			// NumberFormatException.
			int platformID = Integer.valueOf(chatid);

			//加载公众号title
			mPlatViewModel.getPlatformInfo(platformID)
					.subscribe(user -> setTopTitle(user.getUserName()));

			// 已读第一次请求：进来聊天后去掉小红点
			mPlatViewModel.onPlatformRead(platformID, userid);
			controller.clearNewMessageCount();

			// Emptied before the query so onChatLoaded fills the list only with this platform's
			// history.
			chatListData.clear();
			//加载会话
			mPlatViewModel.queryContent(platformID, userid).subscribe(this::onChatLoaded);

			//设置会话监听
			LogHelper.test("ChatActivityregister--BusEvent.NEW_PLATFORM_MESSAGE");
			Bus.post("conversation_data_notify", "");
			// Not passed to addDisposable; it is released by Bus.unregister in onDestroy.
			Bus.register(this, "new_platform_msg", PlatformContent.class)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(platformContent ->{
						LogHelper.test("onNewMsgArrived--公众号内容：platformContent" +
								",app.getChatid()="+app.getChatid()+",chatid="+chatid);
						onNewPlatformMsgArrived(platformContent);

						// Unread count and read state change only for messages of the open
						// platform, but the conversation list is refreshed for every message.
						if (ValidUtils.isValid(chatid)
								&& chatid.equals(String.valueOf(platformContent.getPlatformID()))) {
							controller.clearNewMessageCount();
							mPlatViewModel.onPlatformRead(platformID, userid);
						}

						// 刷新会话列表数据
						Bus.post("conversation_data_notify", "");
					});

			// Platform chats start with the bottom menu hidden; any message to MenuHandler shows
			// it again.
			bottom_menu_layout.setVisibility(View.GONE);
		}

		initEvent();

		// Seconds since the epoch, the same unit as chattime.
		loadChatTime = (int) (System.currentTimeMillis() / 1000);

		checkReadStoragePermission();
	}

	/**
	 * Appends one pushed platform message to the end of the list and ignores messages for other
	 * platforms. When the content parses as a PlatformModel, its articles list must have at least
	 * one entry. Only the first article decides the type: 105 if it has a thumb media id, else
	 * 104. The user id comes from preferences keyed by chatid and is 0 when absent.
	 */
	void onNewPlatformMsgArrived(PlatformContent content) {

		if (ValidUtils.isValid(content) &&
				String.valueOf(content.getPlatformID()).equals(chatid)) {

			LogHelper.test("onNewMsgArrived--公众号内容：" + content.getContent());

			ChatContentModel chatContentModel = new ChatContentModel();
			chatContentModel.setChatid(String.valueOf(content.getPlatformID()));
			chatContentModel.setContent(content.getContent());
			chatContentModel.setMsgid(content.getMsgID());
			chatContentModel.setUserSex(1);
			chatContentModel.setChattime(content.getTime());

			int mChatid = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources()
					.getString(R.string.packagename), Context.MODE_PRIVATE).getInt(chatid, 0);
			chatContentModel.setUserid(mChatid);
			chatContentModel.setChatdate(StringUtil.formatTime(content.getTime()));

			PlatformModel model = ExpandConfig.fromJson(content.getContent(), PlatformModel.class);
			if (model != null) {

				chatContentModel.setUsername(model.getName());

				PlatformModel.Article article = (PlatformModel.Article) model.getArticles().get(0);
				if (ValidUtils.isValid(article.getThumbMediaId())) {

					chatContentModel.setContenttype(105);
				} else {

					chatContentModel.setContenttype(104);
				}

				chatContentModel.setFromToFlag(1);
			}else {

				chatContentModel.setFromToFlag(1);
			}

			chatListData.add(chatContentModel);
			chatListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts loaded platform history with the same rules as onNewPlatformMsgArrived, then shows
	 * it and scrolls to the newest item.
	 */
	void onChatLoaded(List<PlatformContent> contents) {

		ArrayList<ChatContentModel> chatContentModelsTemp = new ArrayList<ChatContentModel>();

		for (PlatformContent content : contents) {

			ChatContentModel chatContentModel = new ChatContentModel();
			chatContentModel.setChatid(String.valueOf(content.getPlatformID()));
			chatContentModel.setContent(content.getContent());
			chatContentModel.setMsgid(content.getMsgID());
			chatContentModel.setUserSex(1);
			chatContentModel.setChattime(content.getTime());

			int mChatid = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources()
					.getString(R.string.packagename), Context.MODE_PRIVATE).getInt(chatid, 0);
			chatContentModel.setUserid(mChatid);
			chatContentModel.setChatdate(StringUtil.formatTime(content.getTime()));

			PlatformModel model = ExpandConfig.fromJson(content.getContent(), PlatformModel.class);
			if (model != null) {
				chatContentModel.setUsername(model.getName());

				PlatformModel.Article article = (PlatformModel.Article) model.getArticles().get(0);
				if (ValidUtils.isValid(article.getThumbMediaId())) {

					chatContentModel.setContenttype(105);
				} else {

					chatContentModel.setContenttype(104);
				}

				chatContentModel.setFromToFlag(1);
			}else {

				chatContentModel.setFromToFlag(1);
			}

			LogHelper.test("公众号内容：" + content.getContent());

			chatContentModelsTemp.add(chatContentModel);
		}

		// Inserted at the front so older history stays above messages that arrived while the query
		// was running.
		chatListData.addAll(0, chatContentModelsTemp);

		// 更新一下页面数据
		contentLoadBar.setVisibility(View.GONE);
		chatListAdapter.notifyDataSetChanged();
		chatListView.onRefreshComplete();
		// Guard so an empty list never selects position -1.
		if (chatListData.size() > 0) {
			chatListView.setSelection(chatListData.size() - 1);
		}

		LogHelper.test("公众号---chatListData.size()=" + chatListData.size());

	}

	private void sendShareInfo() {
		try {
			// Only the first shared path is sent; the file is copied before sending.
			File photo_file =  new File(sharePaths.get(0));

			File f = Utils.copyFileToSumimc(photo_file);
			int fileSize =(int) FileHelper.getFileSize(f);
			String filePath = f.getAbsolutePath();
			String fileName = f.getPath();
			LogHelper.test("ln======>>>>>>>>>>>filePath:"+url+"   fileSize:"+fileSize+"   fileName:"+name + " msgType"+msgType+" receipt"+receipt);
			// Sent with content type 4. A failure is only logged, and the 333 message below is
			// sent either way.
			controller.sendMediaFile(f.getAbsolutePath(), fileSize, f.getName(), 4, msgType,receipt,null);
		} catch (Exception e) {
			LogHelper.test("ln文件分享失败！！！"+e);
			DBLog.writeLoseMesage("ChatActivity: 文件分享失败！！！"+e);
		}

		albumUpdateHandler.sendEmptyMessage(333);
	}

	@Override
	protected void initHeader() {
		super.initHeader();

		if (ValidUtils.isValid(LinkManager.getDefaultBgProxy())) {
			BitmapDrawable defaultBgBD = LinkManager.getDefaultBgProxy().getDefaultChatTitleBg(this);
			if (ValidUtils.isValid(defaultBgBD)) {
				title_bar_rl.setBackground(defaultBgBD);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		chattype = intent.getIntExtra("chattype", 0);
		final String mChatid = intent.getStringExtra("chatid");
		// A new intent for the same chat keeps the current list; only chattype is updated. For a
		// different chat the old controller is destroyed before reinitialising.
		if (!mChatid.equals(chatid)) {
			controller.destroy();
			chatid = mChatid;
			chatListAdapter.initChattype(chattype);
			initChat(true);
		}
	}

	private void checkIsChatAvailable() {
		update_type = ChatDAO.getInstance().getChatUpdateType(chatid, userid);
		LogHelper.test("ChatActivity-检测群组是否可用-checkIsChatAvailable---chattype=" + chattype
				+ ",update_type=" + update_type+",chatid="+chatid+",subject="+subject);
		// update_type 为 12 或 14 时群组不可用
		if (chattype == 100 || isOtherNotice ||
				update_type == 12
				|| update_type == 14) {
			disableForDeleted();
			if(!isOtherNotice ) {
				// 群组不可用，隐藏功能按钮并提示
				hiddenFunctionButton();
				Toast.makeText(ECloudApp.i(),
						ECloudApp.i().getResources().getString(R.string.chat_deleted),
						Toast.LENGTH_SHORT).show();
				notInChat = true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		controller.initTopCall();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// While the chat is visible, the volume keys control the voice call stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Marks this chat as the one on screen; onPause clears it.
		app.setChatid(chatid);

		checkIsChatAvailable();

		// 未读数
		controller.setUnReadCount(unReadCount);

		// 清除新消息计数
		controller.clearNewMessageCount();

		chatListAdapter.notifyDataSetChanged();

		Drawable tempDrawable = ChatSettingActivity.getChatBackground();
		if (tempDrawable == null) {
			tempDrawable = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
		}
		chatListView.setBackgroundDrawable(tempDrawable);

		// With activities still open the service is switched to background mode; onStop switches
		// it to foreground when none remain or the app is in the background.
		if (ECloudApp.activitys.size() > 0) {
			Intent i = new Intent(getApplicationContext(), CommunicationService.class);
			i.setAction("com.evlenor.ecloud.communication.BACKGROUND");
			startService(i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		app.setChatid("");

		// The unsent draft is kept per chat id.
		app.contentMap.put(chatid, messageEdit.getText().toString());

		if (chatListAdapter != null) {
			chatListAdapter.onStop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (ECloudApp.activitys.size() == 0 || ECloudApp.i().isAppBackground) {
			Intent i = new Intent(getApplicationContext(), CommunicationService.class);
			i.setAction("com.evlenor.ecloud.communication.FOREGROUND");
			startService(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the keys written in onSaveInstanceState.
		mPrefs.edit().remove("ischat").apply();
		mPrefs.edit().remove("chatid").apply();

		ECloudApp.i().setChatid("");
		// Cleared after the app-wide id so later callbacks no longer match this chat.
		chatid = "";

		// 销毁控制器
		controller.destroy();

		// 销毁适配器(提前停止语音)
		chatListAdapter.onDestroy();

		// 取消广播
		unregisterReceiver(userStatusBroadCast);
		unregisterReceiver(sendForwardMsgBroadCast);
		unregisterReceiver(yunCodeBroadCast);
		unregisterReceiver(fileUpdateToCloud);

		// 销毁录音实例
		recordLongVoice.close();
		recordLongVoice.destory();

		// 取消监听
		getContentResolver().unregisterContentObserver(albumDownListener);
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(wxChatListener);

		// 清空红包相关
		RedPacketConfig.isRPPulling = false;

		Bus.unregister(this, "chat_title_notify");
		Bus.unregister(this, "chat_refresh");
		Bus.unregister(this, "new_platform_msg");
		// These maps are static and shared, so leaving any chat empties them for all.
		RcSyncMsgUtil.mapReq.clear();
		RcSyncMsgUtil.mapRsp.clear();

	}

	/**
	 * Content observer that turns every change on the revoke URI into message 1 on the given
	 * handler.
	 */
	private final class WxChatListener extends ContentObserver {
		private Handler handler;

		public WxChatListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// selfChange is ignored; each change sends the same empty message.
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Any message, whatever its what, just shows the bottom menu.
	 */
	private class MenuHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			bottom_menu_layout.setVisibility(View.VISIBLE);
		}
	}
}
