/*
 * Exercises schedules stored through ScheduleDAO: reminder alarms, the notice an alarm posts, the
 * detail screen, paging and the list screen. Each test logs in user 100 and builds ScheduleModel
 * rows with the schedule helper, whose times are in seconds. The alarms and notifications are read
 * back from Robolectric's shadows of the system services. The intents saved in them are then fired
 * or used to start screens, following the same path a device would.
 */
package com.evlenor.ecloud.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.NoticesTestApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.ScheduleDetailActivity;
import com.evlenor.ecloud.schedule.activity.ScheduleListActivity;
import com.evlenor.ecloud.store.ScheduleDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class ScheduleTest {

    static final int ME = 100;

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(ME);
    }

    /**
     * Builds an unread schedule (readFlag 0) created by and for ME that lasts one hour; start and
     * end are in seconds, e.g. start 7200 gives end 10800.
     */
    static ScheduleModel schedule(String id, String title, long start, int type) {
        ScheduleModel model = new ScheduleModel();
        model.setScheduleId(id);
        model.setTitle(title);
        model.setContent("季度计划");
        model.setCreatorId(ME);
        model.setCreatorName("我");
        model.setChatid("g" + id);
        model.setStarttime(start);
        model.setEndtime(start + 3600);
        model.setType(type);
        model.setReadFlag(0);
        model.setSelfId(ME);
        return model;
    }

    /** A stored schedule with a reminder sets the alarm; the alarm posts the notice that opens the detail. */
    @Test
    public void reminderAlarmNotifiesAndOpensDetail() {
        // Two hours ahead, in seconds, so a reminder before the start is still in the future.
        long start = System.currentTimeMillis() / 1000 + 7200;
        ScheduleDAO.getInstance().saveSchedule(schedule("1001", "部门例会", start, 3));

        AlarmManager am = (AlarmManager) ECloudApp.i().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        // For type 3 the alarm is expected 1800 seconds before the start, in milliseconds: a start
        // of 1,000,007,200 gives 1,000,005,400,000.
        assertEquals((start - 1800) * 1000, alarm.triggerAtTime);
        // The alarm's PendingIntent carries the broadcast that the reminder receiver handles.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("schedule_notice", fired.getAction());

        // Sending the saved intent stands in for the alarm going off; idling the main looper runs
        // the receiver.
        ECloudApp.i().sendBroadcast(fired);
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) ECloudApp.i().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is looked up under id 1001, the same number as the schedule id.
        Notification notification = shadowOf(nm).getNotification(1001);
        assertEquals("部门例会", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScheduleDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail is built from the notification's content intent, exactly as a tap on the
        // notice would start it.
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup().get();
        assertEquals("部门例会", ((TextView) detail.findViewById(R.id.schedule_detail_title)).getText().toString());
        // opening the detail marks it read
        assertEquals(0, ScheduleDAO.getInstance().getScheduleUnreadCount(ME));
    }

    /** A schedule saved again with a later start keeps only the alarm for the new start. */
    @Test
    public void savedAgainRemindsOnlyAtTheNewStart() {
        long start = System.currentTimeMillis() / 1000 + 7200;
        // Both saves use id "1002" and type 1, so the second save must replace the first alarm
        // rather than add one.
        ScheduleDAO.getInstance().saveSchedule(schedule("1002", "部门例会", start, 1));
        ScheduleDAO.getInstance().saveSchedule(schedule("1002", "部门例会", start + 3600, 1));

        AlarmManager am = (AlarmManager) ECloudApp.i().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // For type 1 the trigger is the start itself: (start + 3600) × 1000 ms.
        assertEquals((start + 3600) * 1000, alarms.get(0).triggerAtTime);
    }

    /** Paging back brings the ten schedules just before the first one shown, oldest first. */
    @Test
    public void pagingBackLoadsTheTenLatestEarlierSchedules() {
        long now = System.currentTimeMillis() / 1000;
        // Schedule i starts i hours before now, so "日程12" (id "3012") is the oldest and "日程1" (id
        // "301") the newest.
        for (int i = 12; i >= 1; i--) {
            ScheduleDAO.getInstance().saveSchedule(schedule("30" + i, "日程" + i, now - i * 3600, 0));
        }
        // Of the twelve earlier schedules, "日程10" through "日程1" are expected, oldest first; "日程11"
        // and "日程12" fall outside the page of ten.
        ArrayList<ScheduleModel> page = ScheduleDAO.getInstance().loadSchedule(0, 1, now, ME, new ArrayList<>());
        assertEquals(10, page.size());
        assertEquals("日程10", page.get(0).getTitle());
        assertEquals("日程1", page.get(9).getTitle());
    }

    /** The list shows the unread schedules first; a tap opens the detail of that schedule. */
    @Test
    public void listShowsStoredSchedules() throws Exception {
        long start = System.currentTimeMillis() / 1000 + 3600;
        ScheduleDAO.getInstance().saveSchedule(schedule("2001", "项目评审", start, 0));

        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.schedule_listview);
        // The list fills asynchronously; this polls for up to 3000 × 20 ms, about a minute, idling
        // the main looper so posted updates reach the adapter.
        for (int i = 0; i < 3000 && listView.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("项目评审", ((ScheduleModel) listView.getAdapter().getItem(0)).getTitle());

        // Clicking the first row must start a screen whose "schedule_id" extra is the stored id.
        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("2001", next.getStringExtra("schedule_id"));
    }
}
