package com.evlenor.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/** The IM logged in as zhangsan against the IM and IM HTTP stand-ins (linked as one server side), its service bound as the system would bind it. */
public class ImSession {
	public final Application app = RuntimeEnvironment.getApplication();
	public ImServer server;
	public ImHttpStandIn http;
	public CommunicationService service;
	public Activity host;

	/** Starts the stand-ins and binds the service; the stores, the chat creator and the edited chat of an earlier test's application are dropped. */
	public ImSession prepare() throws Exception {
		ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
		ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
		ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
		ReflectionHelpers.setField(OrganizationDAO.getInstance(), "mContext", app);
		ReflectionHelpers.setField(LinkManager.getUserProxy(), "mCreateChatController", null);
		ReflectionHelpers.setField(LinkManager.getUserProxy(), "mCurrentChat", null);
		server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
		server.start();
		http = new ImHttpStandIn(new File("stubs")).linkIm(server).start();
		service = Robolectric.buildService(CommunicationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class),
				service.onBind(new Intent(app, CommunicationService.class)));
		StartDriver.grantPermissions();
		return this;
	}

	/** Logs the IM in and waits for the organisation it downloads. */
	public ImSession login() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		IMManager.getInstance().setActivity(host);
		IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
		await(() -> "王五".equals(OrganizationDAO.getInstance().getEmployeeName(1003)));
		return this;
	}

	public ImSession start() throws Exception {
		return prepare().login();
	}

	public void stop() {
		server.stop();
		http.stop();
		service.exitApp();
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The screen the app started next, created as the system would. */
	public <T extends Activity> T next(Class<T> cls) throws InterruptedException {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
