package com.evlenor.ecloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IUserStatusCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/** The IM jobs from IMManager's login through CommunicationService to the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class, shadows = CommunicationServiceTest.RealSleep.class)
public class CommunicationServiceTest {

	/** The reconnect's five seconds pass in real time, as on a device, and not at once. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		/**
		 * Replaces the paused clock's instant SystemClock.sleep with a real sleep. If the sleep is
		 * interrupted, the interrupt flag is set again so the sleeping thread can still see it.
		 */
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The master answers the handshake; the IM port is the one the handshake test expects to be
	 * saved as "serviceport".
	 */
	private static final int MASTER_PORT = 9002;
	private static final int IM_PORT = 9003;

	private Application app;
	private ImServer server;
	private CommunicationService service;
	private ICommunicationService binder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// one IMManager and one log thread per application, as in the program
		ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
		server = startServer(new File("stubs/im-server.txt"));
		// The service is created once per test, and its binder serves both the direct calls here
		// and IMManager's bindService.
		service = Robolectric.buildService(CommunicationService.class).create().get();
		IBinder b = service.onBind(new Intent(app, CommunicationService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), b);
		binder = ICommunicationService.Stub.asInterface(b);
		IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).get());
	}

	@After
	public void tearDown() {
		// The server is stopped before exitApp.
		server.stop();
		service.exitApp();
	}

	private static ImServer startServer(File data) throws Exception {
		ImServer s = new ImServer(data, MASTER_PORT, IM_PORT);
		s.start();
		return s;
	}

	/**
	 * Polls the condition every 50 ms for up to 20 seconds, idling the main looper each round.
	 * That lets main-thread broadcasts and callbacks run, and the test fails with the given label
	 * on timeout.
	 */
	private void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The code of the last IM login broadcast of IMManager, or -1. */
	private int loginCode() {
		int code = -1;
		// Iterates over a copy of the broadcast list so that broadcasts sent from other threads
		// during the loop do not disturb it. The last matching code wins.
		for (Intent i : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (IMManager.INTENT_ACTION_IMLOGIN.equals(i.getAction())) {
				code = i.getIntExtra("code", -1);
			}
		}
		return code;
	}

	private boolean broadcastSent(String action) {
		for (Intent i : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void login(String name, String password) throws InterruptedException {
		// login() waits only until some login broadcast exists. Tests that log in a second time
		// clear the broadcasts first, or the old answer would end the wait at once.
		IMManager.getInstance().initIMManager(app, name, password, null);
		await("login answer", () -> loginCode() != -1);
	}

	private String pref(String key) {
		// Appending "" turns a missing key into the string "null" instead of throwing.
		return app.getSharedPreferences(app.getString(R.string.packagename), 0).getAll().get(key) + "";
	}

	@Test
	public void handshakeSavesImServerAddress() throws Exception {
		login("zhangsan", "zs123456");
		assertEquals("127.0.0.1", pref("serviceip"));
		assertEquals(String.valueOf(IM_PORT), pref("serviceport"));
		assertFalse(ECloudApp.i().isNeedUpgrade());
	}

	@Test
	public void overloadedMasterStopsLoginWithCode14() throws Exception {
		server.stop();
		File data = File.createTempFile("im-server", ".txt");
		String text = new String(Files.readAllBytes(new File("stubs/im-server.txt").toPath()), StandardCharsets.UTF_8);
		// Capacity 0 in the stub data makes the master refuse the login with code 14 and set the
		// overload flag.
		Files.write(data.toPath(), text.replace("capacity|100", "capacity|0").getBytes(StandardCharsets.UTF_8));
		server = startServer(data);
		login("zhangsan", "zs123456");
		assertEquals(14, loginCode());
		assertTrue(ECloudApp.i().isServerOverload());
	}

	@Test
	public void oldVersionIsForcedToUpgrade() throws Exception {
		server.stop();
		File data = File.createTempFile("im-server", ".txt");
		String text = new String(Files.readAllBytes(new File("stubs/im-server.txt").toPath()), StandardCharsets.UTF_8);
		// A server version above the app's makes the login set the upgrade flag and record 9.1.0.
		Files.write(data.toPath(), text.replace("version|2.4.1|2.0.0", "version|9.1.0|9.0.0").getBytes(StandardCharsets.UTF_8));
		server = startServer(data);
		login("zhangsan", "zs123456");
		assertTrue(ECloudApp.i().isNeedUpgrade());
		assertEquals("9.1.0", ECloudApp.i().getOptVersion());
	}

	@Test
	public void loginSavesTheEmployee() throws Exception {
		login("zhangsan", "zs123456");
		assertEquals(0, loginCode());
		assertEquals(1001, ECloudApp.i().getLoginInfo().getUserid());
		assertTrue(ECloudApp.i().isConnect());
		assertEquals("张三", OrganizationDAO.getInstance().getEmployeeName(1001));
		// After a good login, the server lists exactly one online user, 1001.
		assertEquals(Arrays.asList(1001), server.onlineUsers());
	}

	@Test
	public void wrongPasswordGivesTheServerCodeAndNoSession() throws Exception {
		login("zhangsan", "wrong");
		assertEquals(2, loginCode());
		assertFalse(ECloudApp.i().isConnect());
		assertTrue(server.onlineUsers().isEmpty());
	}

	@Test
	public void heartbeatTimeAndOfflineMessages() throws Exception {
		// The message is queued before the login, so it can only arrive as an offline message.
		server.sendText(1002, 1001, 5001L, "离线时发来的消息");
		login("zhangsan", "zs123456");
		await("offline message saved", () -> ChatDAO.getInstance().getChatContentModel(5001L) != null);
		service.keepAlive();
		// The server's record of request numbers from 1001 must gain 27 after keepAlive, and must
		// also hold 83 and 85.
		await("heartbeat", () -> server.receivedFrom(1001).contains(27));
		assertTrue(server.receivedFrom(1001).containsAll(Arrays.asList(83, 85)));
	}

	@Test
	public void offlineMessageOfTheAppInTheBackgroundIsNotified() throws Exception {
		// The background flag is set before the login so the offline message is notified.
		ECloudApp.i().isAppBackground = true;
		server.sendText(1002, 1001, 5002L, "离线时发来的消息");
		login("zhangsan", "zs123456");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void droppedConnectionLogsInAgainAtTheNextHeartbeat() throws Exception {
		login("zhangsan", "zs123456");
		server.stop();
		await("dropped", () -> broadcastSent("com.evlenor.ecloud.im.disconnect"));
		// Seven seconds exceeds the five-second reconnect delay, so the first retry finds the
		// server still down.
		Thread.sleep(7000);   // the server is still down when the first retry comes
		server = startServer(new File("stubs/im-server.txt"));
		// Reaches the heartbeat thread's lock object by reflection and notifies it, ending the
		// heartbeat's wait early.
		Object beat = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "aliveThread"), "object");
		synchronized (beat) {
			beat.notify();    // the heartbeat's minute is up
		}
		await("logged in again", () -> server.onlineUsers().contains(1001) && ECloudApp.i().isConnect());
	}

	@Test
	public void orgSyncFillsOrganizationTables() throws Exception {
		login("zhangsan", "zs123456");
		await("users synced", () -> "王五".equals(OrganizationDAO.getInstance().getEmployeeName(1003)));
		await("departments synced", () -> OrganizationDAO.getInstance().getDept(120) != null
				&& "市场部".equals(OrganizationDAO.getInstance().getDept(120).getDeptname()));
		// 1700000100 is the update time in the stub data.
		assertEquals(1700000100, ECloudApp.i().getCompanyInfo().getduupdatetime());
	}

	@Test
	public void orgSyncStoresNoNameAsPhone() throws Exception {
		login("zhangsan", "zs123456");
		await("users synced", () -> "王五".equals(OrganizationDAO.getInstance().getEmployeeName(1003)));
		// User 1003 is expected to be stored with an empty phone.
		assertEquals("", OrganizationDAO.getInstance().getEmployee(1003).getPhone());
	}

	@Test
	public void aUserChangedAtTheServerArrivesAtTheNextLogin() throws Exception {
		login("zhangsan", "zs123456");
		await("first sync", () -> ECloudApp.i().getCompanyInfo().getuupdatetme() == 1700000100);
		OrganizationDAO.getInstance().add2Favorite(1001, 1002);
		// The session is ended before the server restarts with edited data for user 1002.
		service.exitApp();
		server.stop();
		File data = File.createTempFile("im-server", ".txt");
		String text = new String(Files.readAllBytes(new File("stubs/im-server.txt").toPath()), StandardCharsets.UTF_8);
		// The new update time, 1700000300, is later than the stored 1700000100, so the next
		// login's sync must take the changed name and phone.
		Files.write(data.toPath(), text.replace("李四|Li Si|E1002|13800001002|1700000100", "李思|Li Si|E1002|13900001002|1700000300")
				.getBytes(StandardCharsets.UTF_8));
		server = startServer(data);
		// Without clearing, login() would return on the first login's broadcast.
		shadowOf(app).clearBroadcastIntents();
		login("zhangsan", "zs123456");
		await("changed user", () -> "13900001002".equals(OrganizationDAO.getInstance().getEmployee(1002).getPhone()));
		assertEquals("李思", OrganizationDAO.getInstance().getEmployeeName(1002));
	}

	@Test
	public void sentTextIsMarkedSentAndRelayed() throws Exception {
		login("zhangsan", "zs123456");
		RawImClient lisi = new RawImClient(IM_PORT, "lisi", "ls123456");
		// lisi's frame numbered 22 is taken before the send, so lisi's session is up when the text
		// is relayed.
		lisi.next(22);
		// Slot 0 starts at -1, meaning no answer yet; 0 is success. Slot 1 receives the local
		// message id.
		final int[] sent = { -1, 0 };
		binder.registerChatMessage(new ChatCallback() {
			@Override
			public void onMessageSent(int result, int localmsgid) {
				sent[0] = result;
				sent[1] = localmsgid;
			}
		});
		IMManager.getInstance().sendTextMessage("你好，李四", "1002", 0, 1001);
		await("send answer", () -> sent[0] != -1);
		assertEquals(0, sent[0]);
		assertEquals(0, ChatDAO.getInstance().getChatContentModel(sent[1]).getSendflag());
		byte[] relayed = lisi.next(63);
		// In the relayed frame the sender id is at byte 8, and the text runs from byte 87 (8 + 79)
		// to the end, hence length − 87.
		assertEquals(1001, ByteBuffer.wrap(relayed).getInt(8));
		assertEquals("你好，李四", new String(relayed, 8 + 79, relayed.length - 87, StandardCharsets.UTF_8));
		lisi.close();
	}

	@Test
	public void textSentWhileDisconnectedGoesOutAfterTheNewLogin() throws Exception {
		login("zhangsan", "zs123456");
		server.stop();
		await("dropped", () -> broadcastSent("com.evlenor.ecloud.im.disconnect"));
		server = startServer(new File("stubs/im-server.txt"));
		RawImClient lisi = new RawImClient(IM_PORT, "lisi", "ls123456");
		lisi.next(22);
		IMManager.getInstance().sendTextMessage("你好，李四", "1002", 0, 1001);
		// The text sent while disconnected must be the server's only message, arriving after the
		// new login.
		await("sent after the new login", () -> server.messageCount() == 1);
		byte[] relayed = lisi.next(63);
		assertEquals("你好，李四", new String(relayed, 8 + 79, relayed.length - 87, StandardCharsets.UTF_8));
		lisi.close();
	}

	@Test
	public void receivedMessageIsStoredNotifiedAndAcked() throws Exception {
		login("zhangsan", "zs123456");
		final int[] received = { 0 };
		binder.registerChatMessage(new ChatCallback() {
			@Override
			public void onMessageReceive(int id, String chatid) {
				received[0] = id;
			}
		});
		// Setting the open chat to "1002" makes the service call onMessageReceive with the local
		// id of the stored message.
		binder.setChatId("1002", 0);
		server.sendText(1002, 1001, 6001L, "在线消息");
		await("chat screen told", () -> received[0] > 0);
		assertEquals("在线消息", ChatDAO.getInstance().getChatContentModel(received[0]).getContent());
		// The server must record an ack of its message id 6001 from 1001.
		await("ack", () -> server.ackedBy(1001).contains(6001L));
	}

	@Test
	public void presencePullAndPush() throws Exception {
		login("zhangsan", "zs123456");
		final Map<Integer, UserStatus> status = new ConcurrentHashMap<Integer, UserStatus>();
		binder.registerUserStatus(new IUserStatusCallback.Stub() {
			@Override
			public void onUserStatusChange(Map users) {
				status.putAll(users);
			}
		});
		binder.pullStatus(1, Arrays.asList("1002", "1003"));
		await("pull answer", () -> status.containsKey(1003));
		// User 1002 is offline (0) until lisi logs in below, after which a pushed status of 1 is
		// expected.
		assertEquals(0, status.get(1002).getOnLinetype());
		RawImClient lisi = new RawImClient(IM_PORT, "lisi", "ls123456");
		await("push of 1002", () -> status.get(1002).getOnLinetype() == 1);
		lisi.close();
	}

	@Test
	public void secondLoginKicksAndForbiddenDisconnects() throws Exception {
		login("zhangsan", "zs123456");
		// A second session with the same account must kick the first: the repeat-login flag is set
		// and the connection is dropped.
		RawImClient other = new RawImClient(IM_PORT, "zhangsan", "zs123456");
		await("kicked", () -> ECloudApp.i().isRepeatLogin() && !ECloudApp.i().isConnect());
		assertTrue(broadcastSent("com.evlenor.ecloud.im.disconnect"));
		other.close();
		// Cleared so the next login waits for its own answer.
		shadowOf(app).clearBroadcastIntents();
		login("zhangsan", "zs123456");
		server.forbid(1001);
		await("forbidden", () -> ECloudApp.i().isForbidden() && !ECloudApp.i().isConnect());
	}

	@Test
	public void serviceMethodsReachTheServer() throws Exception {
		login("zhangsan", "zs123456");
		binder.createChatGroup("g1001", "项目组", new int[] { 1001, 1002 });
		binder.getChatGroupInfo("g1001");
		binder.editChatGroupMember(1001, "g1001", 1, new int[] { 1003 });
		binder.updateChatGroup("g1001", "新项目组");
		binder.quitGroup("g1001");
		binder.editGroupPush("g1001", 1, 1);
		binder.sendReceipt(1002, 6001L, 100, 0);
		binder.sendUnReadNotice(1001, 1, 100, 0, "1002");
		binder.RoamDataEdit(1, 1, new int[] { 1002 });
		binder.entireUpdateDone(1001, 100);
		binder.editUserInfo(1, "新签名");
		binder.getContactInfo(1002, 1);
		binder.sendBroadcastMessage(1001, 100, 0, 0, 7001L, "通知");
		binder.sendPlatformRes("菜单", 8);
		// Fourteen request numbers, as many as the calls above. containsAll does not depend on
		// their order.
		final java.util.List<Integer> expected = Arrays.asList(47, 55, 57, 51, 89, 113, 73, 186, 177, 193, 29, 45, 69, 97);
		await("requests at the server", () -> server.receivedFrom(1001).containsAll(expected));
		// clientExit must return true and leave the app disconnected.
		assertTrue(binder.clientExit());
		assertFalse(ECloudApp.i().isConnect());
	}

	/** A chat-message callback that records nothing unless overridden. */
	private static class ChatCallback extends IChatMessageCallback.Stub {
		@Override
		public void onMessageSent(int result, int localmsgid) {
		}

		@Override
		public void onMessageReceive(int id, String chatid) {
		}

		@Override
		public void onNewMessageArrive() {
		}

		@Override
		public void onSendFail() {
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) {
		}

		@Override
		public void onGroupQuit(int type) {
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) {
		}

		@Override
		public void onUserStatusChange(Map users) {
		}
	}

	@Test
	public void longReceivedTextIsStoredAndTheSessionStays() throws Exception {
		login("zhangsan", "zs123456");
		StringBuilder text = new StringBuilder();
		// 1000 copies of '长' make 3000 bytes in UTF-8, so the received text is far longer than a
		// short chat line.
		for (int i = 0; i < 1000; i++) {
			text.append('长');
		}
		server.sendText(1002, 1001, 6002L, text.toString());
		await("long message saved", () -> ChatDAO.getInstance().getChatContentModel(6002L) != null);
		assertEquals(text.toString(), ChatDAO.getInstance().getChatContentModel(6002L).getContent());
		// The session must survive the long message.
		assertTrue(ECloudApp.i().isConnect());
	}
}
