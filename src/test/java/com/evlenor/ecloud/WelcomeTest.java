/*
 * Checks how the welcome screen leaves under NoticesTestApp. Both tests log in as user 100 first;
 * one builds the screen with no stored start-up ad, the other after storing an unreadable
 * operateAd value. In each case the main looper is idled so the screen's posted work runs, and
 * then the activity must be finishing.
 */
package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlenor.ecloud.service.CommunicationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(100);
    }

    /** Without a start-up ad the welcome screen starts the IM service and closes. */
    @Test
    public void welcomeWithoutAd() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Robolectric records services the screen starts, so the first recorded one must be the IM
        // service.
        Intent service = shadowOf(ECloudApp.i()).getNextStartedService();
        assertEquals(CommunicationService.class.getName(), service.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }

    /** A stored start-up ad that is not readable is skipped: the welcome screen still closes. */
    @Test
    public void unreadableStoredAdIsSkipped() throws Exception {
        // The value is written to the app's preference file before the screen is built, so the
        // screen reads it during setup.
        ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename), 0).edit()
                .putString("operateAd", "广告").commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }
}
