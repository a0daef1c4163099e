/*
 * Reads and saves the chat-permission choice. wangwu's screen first shows the verify option; the
 * test picks the allow-all option and saves. A newly built screen then shows the saved choice.
 */
package com.ixvenor.EOP.module.mine;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.mine.activity.ImSettingActivity;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ImSettingTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void chatPermissionIsReadFromAndSavedToTheServer() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "wangwu", "ww123456");
        ImSettingActivity activity = Robolectric.buildActivity(ImSettingActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.rg_im_setting);
        // The checked button is set once the server's answer has arrived.
        waitFor(() -> group.getCheckedRadioButtonId() == R.id.rb_im_verify);

        group.check(R.id.rb_im_all);
        // Saving sends the choice and closes the screen.
        activity.findViewById(R.id.tv_common_top_right).performClick();
        waitFor(activity::isFinishing);
        // A new screen instance shares no views with the first one, so its checked button reflects
        // only what it loads.
        ImSettingActivity again = Robolectric.buildActivity(ImSettingActivity.class).setup().get();
        RadioGroup group2 = again.findViewById(R.id.rg_im_setting);
        waitFor(() -> group2.getCheckedRadioButtonId() == R.id.rb_im_all);
        assertTrue(group2.getCheckedRadioButtonId() == R.id.rb_im_all);
        ShellSession.goesBack(again, R.id.common_top_left);
    }
}
