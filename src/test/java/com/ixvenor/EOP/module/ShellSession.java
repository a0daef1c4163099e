package com.ixvenor.EOP.module;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.utils.DBLog;

import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.eop.EopHttpServer;

/** Logs a user in through the shell's login task against the EOP stand-in, as the login screen does. */
public final class ShellSession {
    private ShellSession() {
    }

    private static EopHttpServer server;

    /** The EOP stand-in, started once for all tests of the JVM (its port is not freed at once on stop). */
    public static synchronized EopHttpServer server() throws java.io.IOException {
        if (server == null) {
            server = EopHttpServer.start();
        }
        return server;
    }

    public static void login(Context context, String login, String password) {
        // one log thread per application: an earlier test's may have died
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        MFSPHelper.init(context);
        MFSPHelper.setString("ip", "eop.corp.example:8070");
        CommConstants.initUrl("eop.corp.example:8070");
        CommConstants.IS_RUNNING = true;
        CommConstants.isGestureOK = true;
        new LoginTask(context, login, password).loginEOPServer(CommConstants.URL_LOGIN_VERIFY);
        waitFor(() -> CommConstants.loginConfig.getmUserInfo() != null
                && login.equals(CommConstants.loginConfig.getmUserInfo().getEmpAdname()));
    }

    /** Puts the bundled organisation database in place and syncs it, as the shell's start does. */
    public static void loadOrgDb() {
        Robolectric.buildActivity(SplashActivity.class).get().loadDb();
        waitFor(() -> MFSPHelper.getLong("lastSyncTime") > 0);
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> dao.getUserInfoByADName("wangwu") != null);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads); a slow machine gets a minute. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** The screen's back (or close) button shows its word, and a tap closes the screen. */
    public static void goesBack(Activity screen, int button) {
        StartDriver.assertShown(screen.findViewById(button));
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
    }
}
