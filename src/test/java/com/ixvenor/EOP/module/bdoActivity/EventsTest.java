/*
 * Checks joining an event from its detail screen. zhangsan opens event 101 with only its id, waits
 * for the detail to load, and taps sign-up. The test then expects the join recorded at the server,
 * the label turned to cancel and the sign-in button enabled.
 */
package com.ixvenor.EOP.module.bdoActivity;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Taken once for the class, so the test can read the server's list of joined users.
        server = ShellSession.server();
    }

    @Test
    public void signingUpForAnEventRegistersTheUserAndOffersCancelAndSignIn() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        BDOActivity event = new BDOActivity();
        event.setId("101");
        BDOActivitiesDetailActivity activity = Robolectric.buildActivity(BDOActivitiesDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BDOActivitiesDetailActivity.class).putExtra("bdoActivity", event)).setup().get();
        TextView signUp = activity.findViewById(R.id.tv_sign_up);
        // the event's detail from the stand-in (its title), which offers the sign-up
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_activities_detail_name)).length() > 0
                && activity.getString(R.string.my_activities_sign_up).equals(signUp.getText().toString()) && signUp.isEnabled());

        signUp.performClick();

        // The first list from activityUsers holds the joined user ids; 1001 is zhangsan.
        waitFor(() -> server.modules().activityUsers("101").get(0).contains("1001"));
        waitFor(() -> activity.getString(R.string.my_activities_sign_up_cancel).equals(signUp.getText().toString()));
        // No wait is needed here, because the button is already enabled by the time the label has
        // flipped.
        assertTrue(((TextView) activity.findViewById(R.id.tv_sign_in)).isEnabled());
    }
}
