package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.standin.ImHttpStandIn;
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

import standin.im.ImServer;

/** The status puller and the avatar observer, started by the conversation list as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class NoticesObserversTest {
    private Application app;
    private ImServer server;
    private ImHttpStandIn http;
    private CommunicationService service;
    private RawImClient lisi;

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
        // 李四 is online on his phone before I log in
        lisi = new RawImClient(9003, "lisi", "ls123456");
        service = Robolectric.buildService(CommunicationService.class).create().get();
        IBinder b = service.onBind(new Intent(app, CommunicationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), b);
        StartDriver.grantPermissions();
        IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
        assertTrue(StartDriver.waitFor(() -> "李四".equals(OrganizationDAO.getInstance().getEmployeeName(1002)), 20000));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        assertTrue(StartDriver.waitFor(() -> ECloudApp.i().GetStatusThread() != null, 5000));
    }

    @After
    public void tearDown() {
        server.stop();
        http.stop();
        service.exitApp();
    }

    /** Opening a single chat hands its user to the status thread, which pulls the user's status from the IM server. */
    @Test
    public void statusThreadPullsTheChatUser() throws Exception {
        assertEquals(0, ECloudApp.i().GetStatusTimestamp(1002));
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatid", "1002")
                .putExtra("chattype", 0).putExtra("subject", "李四")).setup();
        assertTrue(StartDriver.waitFor(() -> ECloudApp.i().GetStatusTimestamp(1002) > 0, 10000));
        assertTrue(ECloudApp.i().getUserLogintype(1002) != 0);
    }

    /** A downloaded avatar's time stored for a user reaches the conversation list's observer, which refreshes the list. */
    @Test
    public void avatarChangeRefreshesTheList() throws Exception {
        StartDriver.run(500);
        shadowOf(app).clearBroadcastIntents();
        OrganizationDAO.getInstance().saveAlbumUpdateTime(1002, (int) (System.currentTimeMillis() / 1000));
        assertTrue(StartDriver.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.im.ljth.im.unread".equals(i.getAction())), 5000));
    }
}
