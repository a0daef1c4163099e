/*
 * Drives the attendance map screen under Robolectric against a server obtained once for the class,
 * checking when a punch is refused and when it is taken. The first test pins the default time zone
 * so the local hour is 21, logs in, grants coarse location and enables GPS, then builds the screen
 * twice. Without Wi-Fi the tip refuses the punch; with a Wi-Fi connection whose BSSID is set, the
 * screen submits, and the server's record, the success dialog and the local log are checked. The
 * second test feeds the location from a temporary file far from every point. Both read the outcome
 * through checkedTip, and the default time zone is put back after every test.
 */
package com.briroza.platform.innerea;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.innerea.activity.MapGPSActivity;
import com.briroza.platform.innerea.db.DBManager;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class PunchInTest {
    /**
     * Created once for the class by ShellSession.server() and read by the first test to see the
     * punches the server received.
     */
    private static EopHttpServer server;
    /**
     * Captured when JUnit builds the instance, which it does for each test, so it holds the
     * default zone in force before a test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @After
    public void restoreClock() {
        // Puts the captured zone back so the shifted zone of the evening test does not leak into
        // later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * The zone offset is derived from the current UTC hour h as (21 - h + 36) % 24 - 12, which
     * lies in -12..+11 because the dividend is never negative: for h = 13 it gives 44 % 24 - 12 =
     * +8, and 13 + 8 = 21; for h = 3 it gives 54 % 24 - 12 = -6, and 3 - 6 = -3, which is 21 on
     * the day before.
     */
    @Test
    public void punchInAtTheNearbyPointIsRefusedWithoutWifiThenSentAndLogged() {
        // 21:00 on the phone's and the server's clock: an evening punch
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((21 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12)));
        Context app = RuntimeEnvironment.getApplication();
        ShellSession.login(app, "zhangsan", "zs123456");
        // Permission and an enabled GPS provider are set on the shadows before any activity is
        // built, so they are in place when the screen first starts.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // First build with no Wi-Fi connection info set; setup() takes the activity through
        // create, start and resume.
        MapGPSActivity away = Robolectric.buildActivity(MapGPSActivity.class).setup().get();
        // the device is not bound yet: confirm binding it
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), away.getString(com.briroza.platform.innerea.R.string.confirm));
        // the location arrives, the points around it are fetched and checked: with no Wi-Fi there is no punch
        assertEquals(away.getString(com.briroza.platform.innerea.R.string.wifi_tips), checkedTip(away));
        assertFalse(away.findViewById(com.briroza.platform.innerea.R.id.gps_submit).isEnabled());

        // on the point's Wi-Fi the screen, opened again, takes the punch
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Only the BSSID is set on the connection info; the other WifiInfo fields keep their
        // defaults.
        shadowOf(wifi).setBSSID("a4:5e:60:c1:22:02");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A fresh activity is built instead of reusing the first one, so the point check runs
        // again with the Wi-Fi info now in place.
        MapGPSActivity activity = Robolectric.buildActivity(MapGPSActivity.class).setup().get();
        assertEquals(activity.getString(com.briroza.platform.innerea.R.string.gps_in_location), checkedTip(activity));
        activity.findViewById(com.briroza.platform.innerea.R.id.gps_submit).performClick();

        // The server is polled instead of being checked at once, and it must end up with exactly
        // one punch, for point p2.
        waitFor(() -> server.modules().punches().size() == 1);
        assertEquals("p2", server.modules().punches().get(0).get("placeId"));
        // the success dialog's evening text
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.briroza.platform.innerea.R.id.tv_message) != null);
        assertEquals("打卡成功，辛苦了", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.briroza.platform.innerea.R.id.tv_message)).getText().toString());
        // its only way out, the word that closes it
        android.view.View close = ShadowDialog.getLatestDialog().findViewById(com.briroza.platform.innerea.R.id.tv_gps);
        StartDriver.assertShown(close);
        close.performClick();
        // Clicking the close word must dismiss the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The local log database is opened under the name read from the empAdname preference.
        DBManager db = new DBManager(app, MFSPHelper.getString("empAdname"));
        // a punch before 06:00 belongs to the previous day's round
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        // Calendar.getInstance() uses the shifted default zone, so this is the day before the
        // phone's current date.
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // Either day passes, so the wait holds whichever day the app files the 21:00 punch under;
        // polling goes on until one of the two lists is non-empty.
        waitFor(() -> !db.getLogByDay(DateUtils.getCurDateStr("yyyy-MM-dd")).isEmpty()
                || !db.getLogByDay(DateUtils.date2Str(yesterday, "yyyy-MM-dd")).isEmpty());
        // Closes the database handle opened above.
        db.closeDb();
    }

    /** Runs the screen until the point check has set its tip, and returns the tip. */
    private static String checkedTip(MapGPSActivity activity) {
        TextView tips = activity.findViewById(com.briroza.platform.innerea.R.id.gps_tips);
        // Up to 40 rounds, each advancing the paused main looper by 500 ms and sleeping 25 ms of
        // real time for work on other threads, so at most 20 s of looper time pass; if the tip is
        // still empty, the empty text is returned and the caller's assert fails.
        for (int i = 0; i < 40 && tips.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep();
        }
        return tips.getText().toString();
    }

    /**
     * Short real pause between looper rounds; an interrupt is rethrown unchecked so the test stops
     * instead of continuing.
     */
    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the view tree depth first and clicks every TextView, buttons included, whose text
     * equals the given one; it returns only from the matching branch, so several matches are all
     * clicked, and no match clicks nothing.
     */
    private static void clickText(android.view.View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * Same setup as the evening test but without pinning the time zone; the location comes from a
     * file named by a system property.
     */
    @Test
    public void withoutWifiAPunchFarFromEveryPointIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShellSession.login(app, "zhangsan", "zs123456");
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone is about 4 km north of the nearest point, whose radius is 500 m
        java.nio.file.Path place = java.nio.file.Files.createTempFile("location", ".txt");
        // One line holding latitude, longitude and an address separated by |, written as UTF-8 so
        // the Chinese address survives.
        java.nio.file.Files.write(place, "location=22.580000|113.934700|广东省深圳市南山区西丽\n".getBytes("UTF-8"));
        // The property must be set before the activity is built, because the screen takes its
        // location from the file it names.
        System.setProperty(com.baidu.location.StubLocationData.FILE_PROPERTY, place.toString());
        try {
            MapGPSActivity activity = Robolectric.buildActivity(MapGPSActivity.class, new android.content.Intent()
                    .putExtra("flag", MapGPSActivity.EATTENDANCE_INNER_WIFI_OFF)).setup().get();
            // Out of range: the tip is gps_out_location and the submit button stays disabled.
            assertEquals(activity.getString(com.briroza.platform.innerea.R.string.gps_out_location), checkedTip(activity));
            assertFalse(activity.findViewById(com.briroza.platform.innerea.R.id.gps_submit).isEnabled());
        } finally {
            // Cleared and deleted in finally so a failed assertion does not leave later tests
            // reading this location.
            System.clearProperty(com.baidu.location.StubLocationData.FILE_PROPERTY);
            java.nio.file.Files.delete(place);
        }
    }
}
