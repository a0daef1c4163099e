package com.evlenor.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.FileHelperActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/**
 * The file assistant's "send to computer" chat with robot 3, which the IM stand-in announces after login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class FileAssistantTest {

	private Application app;
	private ImServer server;
	private ImHttpStandIn http;
	private CommunicationService service;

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
		IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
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

	private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void textSentToTheComputerIsAcknowledgedAsSent() throws Exception {
		IMManager.getInstance().launchFileHelper();
		FileHelperActivity helper = next(FileHelperActivity.class);
		helper.findViewById(R.id.upload_file_to_computer).performClick();
		ChatActivity chat = next(ChatActivity.class);
		List<ChatContentModel> rows = ReflectionHelpers.getField(chat, "chatListData");
		// the robot's greeting from the login's announcement opens the chat
		assertEquals("文件助手", rows.get(0).getUsername());
		assertTrue(rows.get(0).getContent().startsWith("我是文件助手"));

		((EditText) chat.findViewById(R.id.et_message)).setText("会议纪要在共享盘");
		chat.findViewById(R.id.send_button).performClick();
		await(() -> server.messageCount() == 1 && rows.size() == 2 && rows.get(1).getSendflag() == 0);
		assertEquals(0, ChatDAO.getInstance().getChatContentModel(rows.get(1).getMsgid()).getSendflag());
		assertEquals("3", ChatDAO.getInstance().getChatContentModel(rows.get(1).getMsgid()).getChatid());
	}
}
