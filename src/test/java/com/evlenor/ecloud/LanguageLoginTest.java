package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evlenor.ecloud.manager.IMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class LanguageLoginTest {

    /** The shell's launch screen, which the host hands to IMManager. */
    public static class HostLaunchActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(100);
        Field field = IMManager.class.getDeclaredField("mOALaunchActivity");
        field.setAccessible(true);
        field.set(IMManager.getInstance(), HostLaunchActivity.class);
    }

    /** Picking English stores it and restarts through the IM's login screen into the host's launch screen. */
    @Test
    public void switchLanguageRestarts() {
        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lang_listview);
        shadowOf(list).performItemClick(1);

        assertEquals(1, ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename),
                Context.MODE_PRIVATE).getInt("lang_select_index", 0));
        assertEquals("en", ECloudApp.i().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).create().get();
        Intent launch = shadowOf(login).getNextStartedActivity();
        assertEquals(HostLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
