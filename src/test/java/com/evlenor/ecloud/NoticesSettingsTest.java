/*
 * Covers the broadcast list, the notification settings and the welcome-screen ad. The tests share
 * no fields; each one logs in or builds its own state, and tests that need an IM server start it
 * themselves and stop it in finally. broadcastList seeds n broadcasts with rising send times and
 * opens the list. drag feeds slow upward swipes through the window's root view, the way a finger
 * would.
 */
package com.evlenor.ecloud;

import static com.evlenor.ecloud.NoticeJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.im.activity.BroadcastActivity;
import com.evlenor.ecloud.im.activity.BroadcastViewActivity;
import com.evlenor.ecloud.im.data.Broadcast;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.SensitiveWordDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.im.ImServer;

/** The broadcast list opened from settings, the notification settings as applied, and the welcome ad with its countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NoticeJobsTest.App.class)
public class NoticesSettingsTest {

    /** The settings page opens the broadcast list; a tapped broadcast is shown and read. */
    @Test
    public void broadcastListOpensFromSettings() throws Exception {
        NoticesTestApp.login(NoticeJobsTest.ME);
        ContentValues values = new ContentValues();
        values.put(Broadcast.BroadcastColumns.TITLE, "年会通知");
        values.put(Broadcast.BroadcastColumns.CONTENT, "本周五晚举行年会");
        values.put(Broadcast.BroadcastColumns.SENDER_ID, 99999997);
        values.put(Broadcast.BroadcastColumns.SEND_TIME, (int) (System.currentTimeMillis() / 1000));
        values.put(Broadcast.BroadcastColumns.RECVER_ID, NoticeJobsTest.ME);
        // The broadcast is addressed to ME, so the logged-in user's list and unread count include
        // it.
        ECloudApp.i().getContentResolver().insert(Broadcast.CONTENT_URI, values);

        SettingMessageNotifyActivity settings = Robolectric.buildActivity(SettingMessageNotifyActivity.class).setup().get();
        settings.findViewById(R.id.broadcastLayout).performClick();
        // The settings click only queues an intent, and building the list activity from that
        // intent stands in for the launch.
        BroadcastActivity list = Robolectric.buildActivity(BroadcastActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvBroadcast);
        // The adapter fills after setup returns, so the test waits for rows instead of reading the
        // list at once.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        BroadcastViewActivity view = Robolectric.buildActivity(BroadcastViewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("年会通知", ((TextView) view.findViewById(R.id.tv_broadcasttitle)).getText().toString());
        // Opening the broadcast marks it read, which brings the user's new-broadcast count back to
        // zero.
        assertEquals(0, ChatDAO.getInstance().getNewBroadcastCount(NoticeJobsTest.ME));
    }

    /**
     * Broadcasts older than the first 20 are added below them when the list is dragged to its end;
     * dragged on over the end while the next 20 load, the list adds them once, and the rest on the next drag.
     */
    @Test
    public void olderBroadcastsLoadOncePerDrag() throws Exception {
        // The adapter count runs one above the broadcasts loaded: 20 give 21, 40 give 41, all 45
        // give 46.
        ListView rows = broadcastList(45);
        // Four strokes cover one load; if extra strokes had triggered extra loads, the count would
        // pass 41.
        drag(rows, 4);
        await(() -> rows.getAdapter().getCount() == 41);
        drag(rows, 4);
        await(() -> rows.getAdapter().getCount() == 46);
        // The list is newest first, so the last of the 45 loaded rows, at index 44, is the oldest,
        // "通知 1".
        assertEquals("通知 1", ((com.evlenor.ecloud.model.Broadcast) rows.getAdapter().getItem(44)).Title);
    }

    /** A broadcast that the IM server sends while the list is open is added once at its top. */
    @Test
    public void broadcastArrivingWhileOpenIsListed() throws Exception {
        ListView rows = broadcastList(20);
        ImServer server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        ECloudApp app = ECloudApp.i();
        // Points the service at the local server's port 9003 before the service is created.
        app.getSharedPreferences(app.getString(R.string.packagename), 0).edit()
                .putString("serviceip", "127.0.0.1").putInt("serviceport", 9003).commit();
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        try {
            assertTrue(service.login("zhangsan", "zs123456"));
            await(app::isConnect);
            // The server pushes a broadcast from sender 99999997 to ME; true means it was sent.
            assertTrue(server.notice(99999997, NoticeJobsTest.ME, 8201L, "停电通知", "周六上午停电"));
            // 21 + 1 = 22, so the pushed broadcast was added exactly once.
            await(() -> rows.getAdapter().getCount() == 22);
            assertEquals("停电通知", ((com.evlenor.ecloud.model.Broadcast) rows.getAdapter().getItem(0)).Title);
            // The earlier newest broadcast, "通知 20", moves down to the second row.
            assertEquals("通知 20", ((com.evlenor.ecloud.model.Broadcast) rows.getAdapter().getItem(1)).Title);
        } finally {
            service.exitApp();
            server.stop();
        }
    }

    /** A broadcast row held down offers 删除, which takes that broadcast off the list and out of storage. */
    @Test
    public void aHeldBroadcastIsDeleted() throws Exception {
        ListView rows = broadcastList(20);
        // The long press on the first row, "通知 20", opens a popup menu instead of starting an
        // activity.
        assertTrue(StartDriver.longPress(rows.getChildAt(0)));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        ListView items = (ListView) menu.getContentView();
        assertEquals("删除", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        assertTrue(StartDriver.tap(items.getChildAt(0)));
        // 19 broadcasts plus the extra row make 20.
        await(() -> rows.getAdapter().getCount() == 20);
        // "通知 19" now heads the list, so the held row's broadcast is the one deleted.
        assertEquals("通知 19", ((com.evlenor.ecloud.model.Broadcast) rows.getAdapter().getItem(0)).Title);
        // The stored count drops too, so the broadcast was removed from storage, not just from the
        // view.
        assertEquals(19, ChatDAO.getInstance().getBroadcastCount(NoticeJobsTest.ME));
    }

    /** The broadcast list opened on n stored broadcasts, newest first, showing the newest 20. */
    private static ListView broadcastList(int n) throws Exception {
        NoticesTestApp.login(NoticeJobsTest.ME);
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 1; i <= n; i++) {
            ContentValues values = new ContentValues();
            values.put(Broadcast.BroadcastColumns.TITLE, "通知 " + i);
            values.put(Broadcast.BroadcastColumns.CONTENT, "第" + i + "条");
            values.put(Broadcast.BroadcastColumns.SENDER_ID, 99999997);
            // Send time is now - n + i, so "通知 n" is the newest and "通知 1" the oldest. With n =
            // 20, "通知 20" is at now and "通知 1" at now - 19.
            values.put(Broadcast.BroadcastColumns.SEND_TIME, now - n + i);
            values.put(Broadcast.BroadcastColumns.RECVER_ID, NoticeJobsTest.ME);
            ECloudApp.i().getContentResolver().insert(Broadcast.CONTENT_URI, values);
        }
        ListView rows = (ListView) Robolectric.buildActivity(BroadcastActivity.class).setup().get().findViewById(R.id.lvBroadcast);
        // The first page shows the newest 20 broadcasts, which the adapter counts as 21.
        await(() -> rows.getAdapter().getCount() == 21);
        return rows;
    }

    /** A finger drawn slowly up the list, from near its bottom to near its top, strokes times, 10 px each 100 ms. */
    private static void drag(ListView list, int strokes) {
        StartDriver.assertShown(list);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The finger starts at the list's horizontal center, 90% of the way down it.
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // Each stroke gets its own down time, and strokes are 100 ms apart on the event clock.
        for (int s = 0; s < strokes; s++, t += 100) {
            long down = t;
            // Events go through the root view so the list receives them as it would from the
            // window, after its parents.
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, from, 0));
            int dy = 0;
            // Moves go 10 px at a time until dy reaches 80% of the height. With a height of 800
            // that is 64 moves, ending at dy 640 and 6.4 s of event time.
            while (dy < list.getHeight() * 0.8f) {
                dy += 10;
                t += 100;
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, from - dy, 0));
            }
            t += 100;
            // The finger lifts where the last move left it.
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, from - dy, 0));
        }
    }

    /**
     * Sync on (kept at the IM server), sound off and the tray icon on, as set on the settings page, are what the service does: alone in
     * the foreground it keeps its icon, and a received message's notice vibrates without sound, its
     * sensitive word masked.
     */
    @Test
    @Config(application = EOPApplication.class)
    public void notifySettingsAreApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static singletons outlive a single test in the run, so they are cleared to be rebuilt
        // against this test's application.
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        // Both DAOs are pointed at the helper for this test's application, so they read the
        // database the sync fills.
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "mContext", app);
        ReflectionHelpers.setField(SensitiveWordDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        ImHttpStandIn http = new ImHttpStandIn(new File("stubs")).start();
        ImServer server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        try {
            IBinder binder = service.onBind(new Intent(app, CommunicationService.class));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
            StartDriver.grantPermissions();
            IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
            IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
            // Waits until the sensitive word and the sender's name have synced, because masking
            // and the notice need both before a message arrives.
            assertTrue(StartDriver.waitFor(() -> SensitiveWordDAO.getInstance().getSensitiveWords().contains("诈骗")
                    && "李四".equals(OrganizationDAO.getInstance().getEmployeeName(1002)), 20000));

            SettingMessageNotifyActivity settings = Robolectric.buildActivity(SettingMessageNotifyActivity.class).setup().get();
            ((ToggleButton) settings.findViewById(R.id.tb_setting_phone_music)).performClick();
            ((ToggleButton) settings.findViewById(R.id.tb_setting_sync_msg)).performClick();
            // The sync setting is stored per user under ME + "syncvalue".
            await(() -> app.getSharedPreferences(app.getString(R.string.packagename), 0).getInt(NoticeJobsTest.ME + "syncvalue", 0) == 1);
            // The server must hold "1" in field 12 of ME's profile, which shows the setting was
            // sent, not just stored locally.
            assertEquals("1", server.profile(NoticeJobsTest.ME, 12));
            // The FOREGROUND action leaves the service alone in the foreground, where the
            // tray-icon setting lets it keep its notification.
            service.onStartCommand(new Intent("com.evlenor.ecloud.communication.FOREGROUND"), 0, 1);
            assertNotNull(shadowOf(service).getLastForegroundNotification());

            // Message 7001 from user 1002 contains the sensitive word 诈骗.
            server.sendText(1002, NoticeJobsTest.ME, 7001L, "小心诈骗电话");
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notice is posted under the id R.string.im_notify_app_name.
            await(() -> shadowOf(nm).getNotification(R.string.im_notify_app_name) != null);
            Notification notice = shadowOf(nm).getNotification(R.string.im_notify_app_name);
            // The two characters of 诈骗 become two asterisks.
            assertEquals("小心**电话", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The sound bit must be clear and the vibrate bit set, matching sound off.
            assertEquals(0, notice.defaults & Notification.DEFAULT_SOUND);
            assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults & Notification.DEFAULT_VIBRATE);

            // the tray icon switched off: the next time the service is alone it shows none
            ((ToggleButton) settings.findViewById(R.id.tb_setting_show_ico)).performClick();
            service.onStartCommand(new Intent("com.evlenor.ecloud.communication.BACKGROUND"), 0, 1);
            service.onStartCommand(new Intent("com.evlenor.ecloud.communication.FOREGROUND"), 0, 1);
            // After BACKGROUND then FOREGROUND with the icon setting off, the service leaves the
            // foreground instead of showing an icon.
            assertTrue(shadowOf(service).isForegroundStopped());

            // with the server gone the sync setting times out: the toggle shows the kept setting again
            server.stop();
            ToggleButton sync = settings.findViewById(R.id.tb_setting_sync_msg);
            // Sync is on at this point, so this click asks the now-stopped server to turn it off.
            sync.performClick();
            assertTrue(StartDriver.waitFor(() -> "同步消息设置失败".equals(ShadowToast.getTextOfLatestToast()), 45000));
            // After the timeout, the toggle returns to the kept setting, on.
            assertTrue(sync.isChecked());
        } finally {
            service.exitApp();
            server.stop();
            http.stop();
        }
    }

    /** A stored start-up ad whose picture is on the card is shown with its skip countdown, which ends the welcome screen. */
    @Test
    @Config(application = NoticesTestApp.class)
    public void welcomeShowsTheAdAndCountsDown() throws Exception {
        NoticesTestApp.login(NoticeJobsTest.ME);
        // The picture's file name is the ad's media id, 9001.
        File picture = new File("/sdcard/WX_SUNAC/9001");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            // The ad expires an hour from now, allows skipping, and has an interval of 2, which
            // the skip label counts down from.
            ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename), 0).edit().putString("operateAd",
                    "{\"medias\":[{\"id\":9001,\"url\":\"\",\"type\":0}],\"exhibition\":0,\"expireTime\":"
                            + (System.currentTimeMillis() / 1000 + 3600) + ",\"hasSkip\":1,\"intervalTime\":2}").commit();
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            TextView skip = (TextView) welcome.findViewById(R.id.finsh_tv);
            await(() -> welcome.findViewById(R.id.single_img).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, skip.getVisibility());
            // The countdown starts at the interval, 2.
            assertEquals("跳过 2", skip.getText().toString());
            await(() -> "跳过 1".equals(skip.getText().toString()));
            // When the countdown runs out, the welcome screen finishes without a tap.
            await(welcome::isFinishing);
        } finally {
            // Each delete removes a directory only once it is empty, so the file goes first, then
            // its parent, then that directory's parent.
            picture.delete();
            picture.getParentFile().delete();
            picture.getParentFile().getParentFile().delete();
        }
    }
}
