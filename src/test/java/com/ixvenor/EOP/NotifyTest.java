package com.ixvenor.EOP;

import static com.ixvenor.EOP.StartDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.activity.SplashActivity;
import com.sunac.EOP.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The IM's new-message notification in the shell. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServers(true);
        grantPermissions();
        bindable(CommunicationService.class);
        MFSPHelper.setBoolean("isshowtour", false);
        MFSPHelper.setInteger("originalversion", 241);
        MFSPHelper.setString("ip", "eop.corp.example:8070");
        CommConstants.initUrl("eop.corp.example:8070");
        // no screen of an earlier test counts as shown
        ECloudApp.activitys.clear();
    }

    @After
    public void tearDown() {
        // no chat of this test stays unread for the next test's notification
        ChatDAO.getInstance().updateAllMessageRead(1001);
        driver.stopServers();
    }

    @Test
    public void tapWithTwoChatsUnreadAfterATypedLoginReachesTheMainScreen() throws Exception {
        launch(SplashActivity.class);
        Activity login = next(10000);
        type(login, R.id.et_username, "zhangsan");
        type(login, R.id.et_password, "zs123456");
        click(login, R.id.btn_login);
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, 60000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        assertTrue(waitFor(() -> ECloudApp.i().isConnect(), 60000));
        main.pause().stop();
        run(200);

        driver.im.sendText(1002, 1001, 9611L, "在吗");
        driver.im.sendText(1003, 1001, 9612L, "开会了");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] tap = new Intent[1];
        // two chats unread: the notification carries no chat
        assertTrue(waitFor(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (n.contentIntent != null && !(tap[0] = shadowOf(n.contentIntent).getSavedIntent()).hasExtra("chatid")) return true;
            }
            return false;
        }, 60000));
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // the tap opens the shell's login screen, which hands over to the running main screen instead of showing its form
        Activity tapped = Robolectric.buildActivity(Class.forName(tap[0].getComponent().getClassName()).asSubclass(Activity.class), tap[0]).setup().get();
        assertTrue(tapped.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
