package com.evlenor.ecloud;

import static com.evlenor.ecloud.NoticeJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.model.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.im.ImServer;

/** The IM's own login screen, and the re-login dialog after the account logs in elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NoticeJobsTest.App.class)
public class NoticesLoginTest {
    private ImServer server;
    private CommunicationService service;
    private ECloudApp app;

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(NoticeJobsTest.ME);
        server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        app = ECloudApp.i();
        // commit() writes synchronously, so the address is already stored when the service is
        // created just below.
        app.getSharedPreferences(app.getString(R.string.packagename), 0).edit()
                .putString("serviceip", "127.0.0.1").putInt("serviceport", 9003).commit();
        service = Robolectric.buildService(CommunicationService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CommunicationService.class));
        // Without this registration, Robolectric would not hand this service instance to
        // activities that bind to CommunicationService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
    }

    @After
    public void tearDown() {
        service.exitApp();
        server.stop();
    }

    /** Name and password typed on the login screen log in at the IM server; the login is kept for the next start. */
    @Test
    public void loginScreenLogsIn() throws Exception {
        // Granted before the activity is built, so the permission is already in place when setup()
        // runs the activity's lifecycle.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("zhangsan");
        EditText password = login.findViewById(R.id.login_password_edit);
        password.setText("zs123456");
        // the user taps into the password field (Robolectric keeps the activity's focus apart from the views')
        password.requestFocus();
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing itself is the sign that the server accepted the credentials.
        await(login::isFinishing);
        assertTrue(app.isConnect());
        LoginInfo last = new LoginInfo();
        // Reading back the stored last-login record shows that the name was persisted, not just
        // held in memory.
        OrganizationDAO.getInstance().loadLastLoginInfo(last);
        assertEquals("zhangsan", last.getLoginName());
    }

    /** Logged in elsewhere with the same account, the IM shows the re-login dialog, which logs in again. */
    @Test
    public void kickShowsReloginDialog() throws Exception {
        // Logs in through the service directly, so no login screen is involved in this test.
        assertTrue(service.login("zhangsan", "zs123456"));
        await(app::isConnect);
        // No one types anything on the dialog, so the credentials it logs in with are placed on
        // the app's login info here.
        app.getLoginInfo().setLoginName("zhangsan");
        app.getLoginInfo().setLoginPassword("zs123456");
        // Clears earlier starts, so the peek below only sees an activity started after the kick.
        shadowOf(app).clearNextStartedActivities();

        // A second client logs in on port 9003 with the same account, which must push the
        // service's session out.
        new RawImClient(9003, "zhangsan", "zs123456");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(app.isRepeatLogin());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());
        // The dialog is built from the exact intent the app started, so any extras it carries
        // reach the activity.
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, started).setup().get();
        dialog.findViewById(R.id.notices_relogin_login).performClick();
        await(dialog::isFinishing);
        assertTrue(app.isConnect());
        // A successful re-login clears the repeat-login flag as well as reconnecting.
        assertFalse(app.isRepeatLogin());
    }
}
