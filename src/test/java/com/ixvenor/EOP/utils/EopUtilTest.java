/*
 * Checks that turning off alerts for an IM app key in savePushConfig reaches three places: the
 * server's notice config for the user, the IM online status, and the JSON kept locally under the
 * app key.
 */
package com.ixvenor.EOP.utils;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.manager.IMManager;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class EopUtilTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void savedImNoticeSettingReachesTheServerAndTheIm() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        IMManager.getInstance().setOnlineStatus(true);

        EopUtil.savePushConfig("eoop-im-appkey", false);

        // The online status changes asynchronously, so it is polled; it was set true above so that
        // the switch to false is observable.
        waitFor(() -> !IMManager.getInstance().getOnlineStatus());
        assertEquals(false, server.modules().noticeConfig("zhangsan", "eoop-im-appkey").get("enableAlert"));
        assertEquals(true, MFSPHelper.getString("eoop-im-appkey").contains("\"enableAlert\":false"));
    }
}
