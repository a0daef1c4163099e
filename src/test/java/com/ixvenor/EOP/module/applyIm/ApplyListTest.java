/*
 * Logs wangwu in through ShellSession while StartDriver's IM servers run, opens the apply list,
 * agrees to zhangsan's pending request, and checks the server's permission record, the list's
 * shorter row count and the chat stored in ChatDAO. The HTTP server comes from
 * ShellSession.server(), so one instance serves every test class in the JVM, while the IM servers
 * are started and stopped inside this test.
 */
package com.ixvenor.EOP.module.applyIm;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.applyIm.activity.ApplyListActivity;
import com.ixvenor.EOP.module.applyIm.mo.IMPermissionMo;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyListTest {
    /**
     * Kept so the test can read the server's permission records after the tap.
     */
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first call in the JVM starts the server; later calls return that same instance.
        server = ShellSession.server();
    }

    @Test
    public void agreedRequestStartsTheChatWithTheApplicant() throws Exception {
        // the IM stand-ins of the same server side: the approval starts the approver's chat with the applicant
        StartDriver driver = new StartDriver();
        driver.startServers(true);
        try {
            agree();
        } finally {
            driver.stopServers();
        }
    }

    private void agree() throws Exception {
        StartDriver.bindable(CommunicationService.class);
        // Waits inside until the logged-in user's login name is wangwu.
        ShellSession.login(RuntimeEnvironment.getApplication(), "wangwu", "ww123456");
        // Polls the main looper for up to a minute, failing the test if the IM never connects.
        waitFor(() -> ECloudApp.i().isConnect());   // the agreed chat is stored for the IM's user
        ApplyListActivity activity = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
        ShellSession.loadOrgDb();
        ListView list = activity.findViewById(R.id.smlv_apply);
        // header, zhangsan's pending request, header, lisi's agreed one
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Position 1 is the first row after the pending section's header.
        assertEquals("zhangsan", ((IMPermissionMo) list.getAdapter().getItem(1)).getLoginName());

        // The adapter builds a fresh row view here, so the click runs the agree handler without
        // needing the row on screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_agree).performClick();

        // The server's status for the zhangsan and wangwu pair becomes "1" once the agree request
        // has been handled.
        waitFor(() -> "1".equals(server.modules().permissionStatus("zhangsan", "wangwu")));
        // One row fewer than the four that were shown before the tap.
        waitFor(() -> list.getAdapter().getCount() == 3);
        waitFor(() -> ChatDAO.getInstance().getChatModel("1001", 1003) != null);
        // Checks that the top-left button is shown and that clicking it finishes the screen.
        ShellSession.goesBack(activity, R.id.common_top_left);
    }
}
