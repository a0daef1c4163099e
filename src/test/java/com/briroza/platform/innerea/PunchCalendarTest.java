/*
 * Checks the punch-in screen's calendar and reminder settings, and how the punch log groups
 * punches into days. Punches are written straight into the per-user DBManager before any screen
 * opens. next() turns each intent the punch screen starts into a built activity of the class the
 * intent names. The reminder test saves a time through the picker dialog, then rebuilds the alarm
 * screen in another language to check its hint.
 */
package com.briroza.platform.innerea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.innerea.activity.MapGPSActivity;
import com.briroza.platform.innerea.db.DBManager;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The punch-in screen's calendar of punches and its reminder times. */
@RunWith(RobolectricTestRunner.class)
public class PunchCalendarTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ShellSession.server();
    }

    /**
     * Loads the class from the intent's component name, so it needs an explicit intent; any
     * activity the screen starts can then be built.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void theCalendarListsTodaysPunchesAndTheReminderTimeIsKept() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        String today = DateUtils.getCurDateStr("yyyy-MM-dd");
        // The punch database is opened under the empAdname that login stored.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), MFSPHelper.getString("empAdname"));
        // Punches are stored as UTC ISO strings; the calendar lists this one as "today 09:01:00".
        db.insertGPSLog(today + "T09:01:00.000Z");
        // The handle is closed before the punch screen opens the database itself.
        db.closeDb();
        MapGPSActivity punch = Robolectric.buildActivity(MapGPSActivity.class).setup().get();

        punch.findViewById(R.id.btn_gps_calender).performClick();
        Activity calendar = next(punch);
        ListView logs = calendar.findViewById(R.id.lv_gps_log);
        assertEquals(today + " 09:01:00", logs.getAdapter().getItem(0));

        punch.findViewById(R.id.btn_gps_setting).performClick();
        Activity alarm = next(punch);
        // the picker saves each time: its bar shows no 确定
        assertFalse(StartDriver.tap(alarm.findViewById(R.id.tv_common_top_right)));
        // with no time kept, each row says that a tap sets it
        for (int id : new int[] {R.id.tv_alarm_up_time, R.id.tv_alarm_down_time}) {
            assertEquals("点击设置提醒时间", ((TextView) alarm.findViewById(id)).getHint().toString());
        }
        alarm.findViewById(R.id.tv_alarm_up_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        // Choosing 8:30 and pressing the positive button saves the time zero-padded, as 08:30.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:30", MFSPHelper.getString("alarmUpTime"));
        // Language 1 is English, so the screen rebuilt from the same intent shows the English
        // hint.
        StartDriver.language(1);
        Activity english = Robolectric.buildActivity(alarm.getClass(), alarm.getIntent()).setup().get();
        assertEquals("Tap to set the reminder time", ((TextView) english.findViewById(R.id.tv_alarm_down_time)).getHint().toString());
    }

    @Test
    public void theLastDayOfAYearKeepsThePunchOfTheNextMorning() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "zhangsan");
        // The first punch falls on the last day of a year.
        db.insertGPSLog("2024-12-31T09:00:00.000Z");
        // before 06:00 a punch belongs to the previous day's round
        db.insertGPSLog("2025-01-01T05:30:00.000Z");
        // Both punches come back for that day: the 05:30 punch of the next morning counts toward
        // it, across the change of year.
        assertEquals(java.util.Arrays.asList("2024-12-31 09:00:00", "2025-01-01 05:30:00"), db.getLogByDay("2024-12-31"));
        db.closeDb();
    }
}
