/*
 * Drives the event screens through Robolectric against the HTTP server from ShellSession. Each
 * test logs a user in, builds a screen from an intent and taps its views, then polls with waitFor
 * until the expected state appears. That state can be a label, a toast, a started activity, or a
 * join, sign-in or Wi-Fi list held by the server. Screens built separately do not pass results to
 * each other, so the tests hand results over with receiveResult. The server reference is taken
 * once for the class and read through modules() to check what the screens sent.
 */
package com.ixvenor.EOP.module.bdoActivity;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesSignUpActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDONewsActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.ixvenor.EOP.module.qrcode.BDOSignInActivity;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;


import standin.eop.EopHttpServer;

/** An event's detail: join and unjoin, sign in by place, Wi-Fi or QR code, the Wi-Fi list. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailJobsTest {
    /**
     * Set once in startServer and only read after that, to look at the server's joined and
     * signed-in lists.
     */
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before the first test, so every test reads the records of the same server.
        server = ShellSession.server();
    }

    /**
     * Builds the intent a detail-type screen expects: an event under the "bdoActivity" extra with
     * only its id set. Everything else the screen shows must come from its own request, which is
     * why the tests wait for the title or the labels first.
     */
    private static Intent eventIntent(Class<? extends Activity> screen, String id) {
        BDOActivity event = new BDOActivity();
        event.setId(id);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bdoActivity", event);
    }

    /**
     * Returns a view's text as a String; the id must resolve to a TextView or subclass, otherwise
     * the cast or the lookup throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRegisteredUserUnjoinsJoinsAgainAndIsTooFarToSignIn() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "lisi", "ls123456");
        BDOActivitiesDetailActivity detail = Robolectric.buildActivity(BDOActivitiesDetailActivity.class,
                eventIntent(BDOActivitiesDetailActivity.class, "101")).setup().get();
        // lisi has already joined event 101 when the screen opens, so the label starts as the
        // cancel text; the wait covers the screen's first load.
        waitFor(() -> detail.getString(R.string.my_activities_sign_up_cancel).equals(text(detail, R.id.tv_sign_up)));
        // The first tap cancels the join.
        detail.findViewById(R.id.tv_sign_up).performClick();
        waitFor(() -> detail.getString(R.string.my_activities_sign_up).equals(text(detail, R.id.tv_sign_up)));
        // The first list from activityUsers is the one a join adds to and a cancel removes from;
        // user 1002 is gone once the label has flipped.
        assertTrue(!server.modules().activityUsers("101").get(0).contains("1002"));
        // The second tap joins again; the wait below needs both the server record and the label,
        // because either can arrive first.
        detail.findViewById(R.id.tv_sign_up).performClick();
        // the join at the stand-in, and its answer taken by the screen, which takes no other tap before
        waitFor(() -> server.modules().activityUsers("101").get(0).contains("1002")
                && detail.getString(R.string.my_activities_sign_up_cancel).equals(text(detail, R.id.tv_sign_up)));

        // the place sign-in: the stand-in's location is in Shenzhen, the event in Beijing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Waits until the sign-in button is enabled, the state in which a user could tap it.
        waitFor(() -> detail.findViewById(R.id.tv_sign_in).isEnabled());
        detail.findViewById(R.id.tv_sign_in).performClick();
        // The place check fails, and the screen answers with the out-of-range toast.
        waitFor(() -> "不在签到范围内".equals(ShadowToast.getTextOfLatestToast()));
        // The second list from activityUsers, the one the sign-in checks read, stays empty for
        // event 101.
        assertTrue(server.modules().activityUsers("101").get(1).isEmpty());
    }

    @Test
    public void theCreatorEditsTheWifiListAndSignsInOverWifi() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        BDOActivitiesDetailActivity detail = Robolectric.buildActivity(BDOActivitiesDetailActivity.class,
                eventIntent(BDOActivitiesDetailActivity.class, "102")).setup().get();
        // the event's detail from the stand-in: its title shown, the rows wired
        waitFor(() -> !text(detail, R.id.tv_activities_detail_name).isEmpty());
        // who signed up
        StartDriver.assertShown(detail.findViewById(R.id.rl_people));
        // The people row starts the sign-up list; getNextStartedActivity removes that intent, so
        // later reads see only newer ones.
        detail.findViewById(R.id.rl_people).performClick();
        assertEquals(BDOActivitiesSignUpActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The top-right button starts the Wi-Fi MAC editor for a result; its request intent is
        // kept so the result can be matched back to it.
        detail.findViewById(R.id.common_top_tv_right).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The editor is built from the same intent the detail started, so it gets the same extras.
        Activity macs = Robolectric.buildActivity(com.ixvenor.EOP.module.bdoActivity.activity.BDOEditWifiMacActivity.class, edit).setup().get();
        // The editor's top-right button puts it in edit mode, in which every row shows its delete
        // button, as the loop checks.
        macs.findViewById(R.id.common_top_tv_right).performClick();
        android.view.ViewGroup rows = macs.findViewById(R.id.ll_mac);
        for (int i = 0; i < rows.getChildCount(); i++) {
            StartDriver.assertShown(rows.getChildAt(i).findViewById(R.id.tv_mac_del));
        }
        ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.et_activity_mac)).setText("a4:5e:60:c1:22:09");
        // The top-right image saves the list, and the editor finishes with its result intent.
        macs.findViewById(R.id.common_top_img_right).performClick();
        waitFor(macs::isFinishing);
        // Robolectric does not route the editor's result to the detail screen by itself, so it is
        // delivered here with the original request intent and RESULT_OK.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(macs).getResultIntent());

        // connected to the newly listed access point
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The BSSID is written with dashes and capitals, while the typed MAC used colons and lower
        // case. The sign-in below still succeeds, so the screen's comparison must treat both forms
        // as one address.
        shadowOf(wifi).setBSSID("A4-5E-60-C1-22-09");
        // Makes the system WifiManager report this info as the current connection.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        detail.findViewById(R.id.tv_sign_in).performClick();
        // Success shows as the signed label on the same button.
        waitFor(() -> detail.getString(R.string.my_activities_sign_in_signed).equals(text(detail, R.id.tv_sign_in)));
        // 1001 is zhangsan's id, now in the sign-in list of event 102.
        assertTrue(server.modules().activityUsers("102").get(1).contains("1001"));
    }

    @Test
    public void theQrCodeOfTheEventSignsIn() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        // the detail hands on the event with its place
        BDOActivity event = new BDOActivity();
        event.setId("102");
        event.setPositionX(116.31);
        event.setPositionY(39.99);
        // The scan screen is built directly, as the detail would start it, so no camera is
        // involved; onCodeScanned feeds it the decoded text.
        BDOSignInActivity scan = Robolectric.buildActivity(BDOSignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BDOSignInActivity.class).putExtra("bdoActivity", event)).setup().get();
        // A code that differs from the event id is rejected at once. The error text is checked
        // without waiting, so it is set synchronously.
        scan.onCodeScanned("101");
        assertEquals(scan.getString(R.string.sign_in_qr_code_error), text(scan, R.id.tv_sign_in_result));

        // the code read from the picked picture
        scan.onCodeScanned("102");
        // A matching code signs in through the server, and the screen then finishes with RESULT_OK
        // for its caller.
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(server.modules().activityUsers("102").get(1).contains("1001"));
    }

    @Test
    public void anAnnouncementOpensInTheWebView() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        BDONewsActivity news = Robolectric.buildActivity(BDONewsActivity.class).setup().get();
        XListView list = news.findViewById(R.id.news_listView);
        // Waits until the list holds at least one row beyond its header views, which means the
        // first page has been shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Positions passed to performItemClick count the header views too, so 1 is the row after
        // the first header.
        list.performItemClick(null, 1, 1);
        // A one-slot array lets the lambda store the started intent, since a lambda cannot assign
        // a local variable.
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = shadowOf(news).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        // The URL extra carries the announcement's HTML rather than an address; only its heading
        // is compared.
        assertTrue(web[0].getStringExtra("URL").startsWith("<h2 align=\"center\">关于元旦放假的通知</h2>"));
        // Closes the news screen through its close button.
        ShellSession.goesBack(news, R.id.common_top_close);
    }

    @Test
    public void switchingTabsBeforeTheirFirstPagesArriveShowsEachNewsOnce() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        BDONewsActivity news = Robolectric.buildActivity(BDONewsActivity.class).setup().get();
        // The tabs are switched before either list's first page has arrived, so a tab's answer can
        // come in after the tab was left and entered again.
        news.findViewById(R.id.radio_new2).performClick();
        news.findViewById(R.id.radio_new1).performClick();
        news.findViewById(R.id.radio_new2).performClick();
        XListView list = news.findViewById(R.id.news_listView);
        XListView list2 = news.findViewById(R.id.news_listView2);
        // Both lists have adapters once their first pages have been handled.
        waitFor(() -> list.getAdapter() != null && list2.getAdapter() != null);
        // an announcement opened after both first pages have come
        list2.performItemClick(null, 1, 1);
        // The started activity shows that the second list's rows can be opened.
        waitFor(() -> shadowOf(news).getNextStartedActivity() != null);
        // 公告: two announcements, 动态: one
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The counts leave out header and footer views; a page added twice would show as duplicate
        // rows and raise these numbers.
        assertEquals(1, list2.getAdapter().getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount());
    }
}
