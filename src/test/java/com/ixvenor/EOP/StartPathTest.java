package com.ixvenor.EOP;

import static com.ixvenor.EOP.StartDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.ixvenor.EOP.activity.LoginActivity;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.activity.SplashActivity;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.home.fragment.Home2Fragment;
import com.ixvenor.EOP.module.mine.activity.SettingActivity;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.sunac.EOP.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start path: cold start, enterprise code, login, main screen, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private final StartDriver driver = new StartDriver();

    @Before
    public void setUp() throws Exception {
        driver.startServers(true);
        grantPermissions();
        bindable(CommunicationService.class);
        // not the first start of this version: no guide pages
        MFSPHelper.setBoolean("isshowtour", false);
        MFSPHelper.setInteger("originalversion", 241);
    }

    @After
    public void tearDown() {
        // no chat of a test stays unread for the next test's notification
        ChatDAO.getInstance().updateAllMessageRead(1001);
        driver.stopServers();
    }

    private static void enterpriseSaved() {
        MFSPHelper.setString("ip", "eop.corp.example:8070");
        CommConstants.initUrl("eop.corp.example:8070");
    }

    private static Activity loginAs(String name, String password) throws Exception {
        enterpriseSaved();
        launch(SplashActivity.class);
        Activity login = next(10000);
        // the splash routes once more when its one-second timer and the organisation delta have ended: to the login
        // screen again while no login is stored, rather than to an auto-login that would end after the typed one
        assertTrue(loginScreenStarted(60000));
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void coldStartSetsUpImAndSyncsOrganisationBeforeLogin() throws Exception {
        assertTrue(app() instanceof EOPApplication);
        assertSame(app(), ECloudApp.i());
        assertNotNull(ProfileManager.profile());
        enterpriseSaved();
        launch(SplashActivity.class);
        assertTrue(CommConstants.IS_RUNNING);
        Activity next = next(10000);
        assertTrue(next instanceof LoginActivity);
        // the bundled database got the stand-in's delta
        assertTrue(waitFor(() -> UserDao.getInstance(app()).getUserInfoByADName("zhangsan") != null, 60000));
        assertEquals("技术部", UserDao.getInstance(app()).getOrganizationByOrgId("110").getObjname());
        assertTrue(UserDao.getInstance(app()).isInChatPermission("wangwu"));
    }

    @Test
    public void outOfRangeDeltaDownloadsTheFullDatabase() throws Exception {
        enterpriseSaved();
        // same app and bundled database version as the last run, with a sync time the server no longer has deltas for
        MFSPHelper.setInteger("versionCode", 241);
        MFSPHelper.setString("dbVersion", "1");
        MFSPHelper.setLong("lastSyncTime", 1L);
        launch(SplashActivity.class);
        assertTrue(waitFor(() -> MFSPHelper.getLong("lastSyncTime") == 1700000300000L, 60000));
    }

    @Test
    public void firstRunAsksForTheEnterpriseCode() throws Exception {
        launch(SplashActivity.class);
        Activity code = next(10000);
        assertTrue(code instanceof InputCodeActivity);
        click(code, R.id.btn_confirm);
        assertEquals("请输入企业码", lastToast());
        type(code, R.id.et_code, "nosuch");
        click(code, R.id.btn_confirm);
        waitFor(() -> "企业码错误，请重新输入".equals(lastToast()), 60000);
        assertEquals("企业码错误，请重新输入", lastToast());
        type(code, R.id.et_code, "example");
        click(code, R.id.btn_confirm);
        assertTrue(next(5000) instanceof LoginActivity);
        assertEquals("eop.corp.example:8070", MFSPHelper.getString("ip"));
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        loginAs("zhangsan", "wrong");
        waitFor(() -> "用户名或密码错误".equals(lastToast()), 60000);
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(next(1000) instanceof MainActivity);
    }

    @Test
    public void loginOpensMainScreenAndAutoLoginSkipsLoginNextTime() throws Exception {
        loginAs("zhangsan", "zs123456");
        Activity main = next(10000);
        assertTrue(main instanceof MainActivity);
        assertEquals("张三", CommConstants.loginConfig.getmUserInfo().getEmpCname());
        // the work table of the stand-in on the home tab
        assertTrue(waitFor(() -> Home2Fragment.workTableCategories.size() == 2, 60000));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_categories)).getChildCount());
        main.finish();
        run(200);
        // the main screen that the splash's own receiver started for the typed login is not this start's
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // next start: saved password and auto-login go straight on
        launch(SplashActivity.class);
        assertTrue(next(10000) instanceof MainActivity);
    }

    @Test
    public void aTapOnAChatRowOfTheMessageTabOpensTheChat() throws Exception {
        loginAs("zhangsan", "zs123456");
        Activity main = next(10000);
        driver.im.sendText(1002, 1001, 9621L, "在吗");
        assertTrue(tap(main.findViewById(R.id.tab_message)));
        ListView rows = main.findViewById(R.id.lv_conversation);
        // the row of 李四's chat, among those that earlier tests left
        int[] row = {0};
        assertTrue(waitFor(() -> {
            for (row[0] = 1; row[0] < rows.getAdapter().getCount(); row[0]++) {
                if ("1002".equals(((ChatModel) rows.getAdapter().getItem(row[0])).getChatid())) return true;
            }
            return false;
        }, 60000));
        assertShown(rows);
        assertTrue(tap(rows.getChildAt(row[0] - rows.getFirstVisiblePosition())));
        Activity chat = next(5000);
        assertEquals("com.evlenor.ecloud.im.activity.ChatActivity", chat.getClass().getName());
        assertEquals("1002", chat.getIntent().getStringExtra("chatid"));
    }

    @Test
    public void newMessageNotificationOfTheAppInTheBackgroundOpensItsChat() throws Exception {
        ActivityController<MainActivity> main = mainInTheBackground();
        driver.im.sendText(1002, 1001, 9601L, "在吗");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null), 60000));
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().stream().filter(n -> n.contentIntent != null)
                .findFirst().get().contentIntent).getSavedIntent();
        // the shell's launch screen (login or splash) with the chat link hands it to the running main screen, which opens the chat
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).setup();
        Intent toMain = startedWithChat();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main.newIntent(toMain);
        Intent chat = startedWithChat();
        assertEquals("com.evlenor.ecloud.im.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("chatid"));
    }

    @Test
    public void notificationOfTwoUnreadChatsTappedAfterATypedLoginReachesTheMainScreen() throws Exception {
        mainInTheBackground();
        driver.im.sendText(1002, 1001, 9611L, "在吗");
        driver.im.sendText(1003, 1001, 9612L, "开会了");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] tap = new Intent[1];
        // two chats unread: the notification carries no chat
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null
                && !(tap[0] = shadowOf(n.contentIntent).getSavedIntent()).hasExtra("chatid")), 60000));
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // the tap opens the shell's login screen, which hands over to the running main screen instead of showing its form
        Activity tapped = Robolectric.buildActivity(Class.forName(tap[0].getComponent().getClassName()).asSubclass(Activity.class), tap[0]).setup().get();
        assertTrue(tapped.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** zhangsan logged in by the login form, the IM connected and the main screen in the background. */
    private ActivityController<MainActivity> mainInTheBackground() throws Exception {
        // no screen of an earlier test counts as shown
        ECloudApp.activitys.clear();
        loginAs("zhangsan", "zs123456");
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, 60000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        assertTrue(waitFor(() -> ECloudApp.i().isConnect(), 60000));
        main.pause().stop();
        run(200);
        return main;
    }

    /** The last screen started with a chat id (the login screens of the test may start the main screen on their own too). */
    private static Intent startedWithChat() {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.hasExtra("chatid")) found = i;
        }
        return found;
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        loginAs("zhangsan", "zs123456");
        Activity main = next(10000);
        Activity setting = launch(SettingActivity.class);
        click(setting, R.id.rl_logout);
        // a screen that the login started late may come first
        assertTrue(loginScreenStarted(5000));
        assertTrue(main.isFinishing());
        assertTrue(MFSPHelper.getBoolean("isLogout", false));
    }

    /** Takes the started screens off the queue until the login screen's comes; false when none comes in time. */
    private static boolean loginScreenStarted(long timeoutMs) {
        return waitFor(() -> { Intent i = shadowOf(app()).getNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName()); }, timeoutMs);
    }
}
