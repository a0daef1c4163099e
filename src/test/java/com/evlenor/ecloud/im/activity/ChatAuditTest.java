package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.location.list.LocationActivity;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/**
 * Parts of the chat jobs reached from an opened chat that the other chat tests do not reach: jump to the
 * unread messages, a long notice read in full, hold to talk, and my location sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ChatAuditTest {

	private Application app;
	private ImServer server;
	private ImHttpStandIn http;
	private CommunicationService service;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
		ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
		ReflectionHelpers.setField(OrganizationDAO.getInstance(), "mContext", app);
		ReflectionHelpers.setField(LinkManager.getUserProxy(), "mCreateChatController", null);
		server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
		server.start();
		http = new ImHttpStandIn(new File("stubs")).start();
		service = Robolectric.buildService(CommunicationService.class).create().get();
		IBinder b = service.onBind(new Intent(app, CommunicationService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), b);
		StartDriver.grantPermissions();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		IMManager.getInstance().setActivity(host);
		IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
		await(() -> "王五".equals(OrganizationDAO.getInstance().getEmployeeName(1003)));
	}

	@After
	public void tearDown() {
		server.stop();
		http.stop();
		service.exitApp();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private ChatActivity openChat(int userid) throws InterruptedException {
		IMManager.getInstance().launchChat(host, userid);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return chat;
	}

	private static List<ChatContentModel> list(ChatActivity chat) {
		return ReflectionHelpers.getField(chat, "chatListData");
	}

	private static View row(ChatActivity chat, int position) {
		BaseAdapter adapter = ReflectionHelpers.getField(chat, "chatListAdapter");
		return adapter.getView(position, null, (ViewGroup) ReflectionHelpers.getField(chat, "chatListView"));
	}

	@Test
	public void aLongMeetingNoticeIsReadInFull() throws Exception {
		String text = "请各部门负责人于本周五下午三点到十二楼大会议室参加季度经营分析会，并提前准备好本部门的数据材料";
		server.sendText(1003, 1001, 9501L, "{\"msgtype\":1,\"title\":\"会议通知\",\"content\":\"" + text + "\"}");
		await(() -> ChatDAO.getInstance().getChatContentModel(9501L) != null);
		ChatActivity chat = openChat(1003);
		View notice = row(chat, 0);
		assertEquals(View.VISIBLE, notice.findViewById(R.id.tv_getMoreData).getVisibility());
		notice.findViewById(R.id.llayout_chatContentCell).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity full = Robolectric.buildActivity(OtherTextContentActivity.class, intent).setup().get();
		assertEquals(text, ((TextView) full.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void theUnreadBadgeJumpsToTheFirstUnreadMessage() throws Exception {
		for (int i = 0; i < 30; i++) {
			server.sendText(1002, 1001, 9600L + i, "未读" + i);
		}
		await(() -> ChatDAO.getInstance().getChatContentModel(9629L) != null);
		ChatActivity chat = openChat(1002);
		TextView badge = chat.findViewById(R.id.new_message_count);
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		await(() -> badge.getVisibility() == View.VISIBLE);
		badge.performClick();
		assertEquals(list(chat).size() - 30 + rows.getHeaderViewsCount(), rows.getSelectedItemPosition());
		assertEquals("未读0", ((ChatContentModel) rows.getSelectedItem()).getContent());
	}

	@Test
	public void myLocationIsSentIntoTheChat() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ChatActivity chat = openChat(1002);
		chat.onItemClick(null, null, 4, 4);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
		await(() -> ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(location, "mLocationPresenter"), "getLocation") != null);
		location.findViewById(R.id.function_text_button).performClick();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
		await(() -> server.messageCount() == 1 && list(chat).size() == 1 && list(chat).get(0).getSendflag() == 0);
		assertTrue(list(chat).get(0).getContent().contains("\"location\""));
	}

	@Test
	public void holdingTheTalkButtonRecordsAndSendsAVoice() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ChatActivity chat = openChat(1002);
		View talk = chat.findViewById(R.id.chat_talk_layout);
		chat.onTouch(talk, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(2100);
		chat.onTouch(talk, MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, 10, 10, 0));
		await(() -> server.messageCount() == 1 && list(chat).size() == 1 && list(chat).get(0).getSendflag() == 0);
		assertEquals(2, list(chat).get(0).getContenttype());
		assertTrue(list(chat).get(0).getAttachment().matches(".*/record.*\\.amr"));
	}

	@Test
	public void aFavouriteIsForwardedToAChat() throws Exception {
		server.sendText(1002, 1001, 9701L, "在吗");
		await(() -> ChatDAO.getInstance().getChatContentModel(9701L) != null);
		ChatContentModel kept = new ChatContentModel();
		kept.setMsgid(9702L);
		kept.setChatid("1003");
		kept.setUserid(1003);
		kept.setContent("周五发版");
		kept.setMessage("周五发版");
		kept.setChattime(1765850000);
		ChatDAO.getInstance().saveCollectionContent(0, kept, 1001, false);
		ChatCollectionActivity favourites = Robolectric.buildActivity(ChatCollectionActivity.class).setup().get();
		ListView rows = favourites.findViewById(R.id.lv_collection);
		await(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
		favourites.findViewById(R.id.function_text_button).performClick();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.test).performClick();
		favourites.findViewById(R.id.tv_forwarding).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
		((ListView) forward.findViewById(R.id.forward_list_view)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// the message from 李四, then the favourite forwarded to him
		await(() -> server.messageCount() == 2);
		assertEquals("周五发版", ChatDAO.getInstance().getChatModel("1002", 1001).getContent());
	}

	@Test
	public void aPictureFromTheAlbumBecomesTheChatBackground() throws Exception {
		File photo = new File(app.getExternalFilesDir(null), "bg.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
		settings.findViewById(R.id.chat_bg_picture_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult use = shadowOf(settings).getNextStartedActivityForResult();
		Activity picture = Robolectric.buildActivity(ChatBgPictureActivity.class, use.intent).setup().get();
		picture.findViewById(R.id.use_btn).performClick();
		shadowOf(settings).receiveResult(use.intent, Activity.RESULT_OK, shadowOf(picture).getResultIntent());
		String saved = app.getSharedPreferences(app.getString(R.string.packagename), Activity.MODE_PRIVATE)
				.getString("1001chat_bg", "");
		assertTrue(saved.endsWith(".jpg") && new File(saved).length() > 0);
	}
}
