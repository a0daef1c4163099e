package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.im.ImSession;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;



/** The status puller and the avatar observer, started by the conversation list as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class NoticesObserversTest {
    private final ImSession im = new ImSession();
    private Application app;
    private RawImClient lisi;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        im.prepare();
        app = im.app;
        // 李四 is online on his phone before I log in
        lisi = new RawImClient(9003, "lisi", "ls123456");
        im.login();
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        assertTrue(StartDriver.waitFor(() -> ECloudApp.i().GetStatusThread() != null, 60000));
    }

    @After
    public void tearDown() {
        im.stop();
    }

    /** Opening a single chat hands its user to the status thread, which pulls the user's status from the IM server. */
    @Test
    public void statusThreadPullsTheChatUser() throws Exception {
        assertEquals(0, ECloudApp.i().GetStatusTimestamp(1002));
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatid", "1002")
                .putExtra("chattype", 0).putExtra("subject", "李四")).setup();
        assertTrue(StartDriver.waitFor(() -> ECloudApp.i().GetStatusTimestamp(1002) > 0, 60000));
        assertTrue(StartDriver.waitFor(() -> ECloudApp.i().getUserLogintype(1002) != 0, 60000));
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

    /** The conversation list listens for the screen going off while it lives, and no longer once it is destroyed. */
    @Test
    public void aDestroyedListNoLongerListensForTheScreen() {
        assertTrue(listensForTheScreen());
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        assertFalse(listensForTheScreen());
    }

    private boolean listensForTheScreen() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF));
    }
}
