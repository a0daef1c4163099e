package com.evlenor.ecloud.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.im.ImServer;

/** The ecloud://im link, with the host's contacts, logs the IM in and opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class NoticesSchemeTest {

    /** A single-chat link names the user by the full pinyin of the name; the host's provider finds the IM id. */
    @Test
    public void singleChatLinkOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host session is prepared in this order: server, login as zhangsan, then the
        // organization database.
        ShellSession.server();
        ShellSession.login(app, "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        // the IM stores of an earlier test's application point at this one
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "mContext", app);
        ImServer im = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        im.start();
        try {
            StartDriver.bindable(CommunicationService.class);
            IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).get());
            // The IM login started by the link uses these credentials.
            ECloudApp.i().getLoginInfo().setLoginName("zhangsan");
            ECloudApp.i().getLoginInfo().setLoginPassword("zs123456");
            Activity scheme = Robolectric.buildActivity(SchemeReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ecloud://im/single?target=lisi"))).setup().get();
            Intent[] chat = new Intent[1];
            // Polls the started activities for up to 20000 ms; each intent that is not for
            // ChatActivity is taken off the queue and ignored.
            assertTrue(StartDriver.waitFor(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                    chat[0] = next;
                }
                return chat[0] != null;
            }, 20000));
            // The chat is expected to be for user id "1002" with the subject "李四", the user the
            // link names as lisi.
            assertEquals("1002", chat[0].getStringExtra("chatid"));
            assertEquals("李四", chat[0].getStringExtra("subject"));
            assertTrue(scheme.isFinishing());
        } finally {
            // Runs even on failure, so the session is logged out and the ports are freed for later
            // tests.
            StartDriver.logImOut();
            im.stop();
        }
    }
}
