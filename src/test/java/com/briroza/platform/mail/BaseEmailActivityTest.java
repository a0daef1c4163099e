/*
 * Tests how the mail screen reacts to network changes, using a local SMTP server that is started
 * on port 2525 before each test and stopped after it. Setup stores the account's address, password
 * and port in preferences so the screen's account talks to that server. One test leaves a raw
 * message in the outbox, sends a connectivity broadcast and checks that the server got it and the
 * outbox emptied. The other checks that destroying the screen leaves the number of connectivity
 * receivers unchanged.
 */
package com.briroza.platform.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.mail.activity.BaseEmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.mail.SmtpServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseEmailActivityTest {
    private SmtpServer smtp;

    @Before
    public void setUp() throws Exception {
        // The server accepts this one address with this password, so the preference values below
        // must match it.
        smtp = new SmtpServer(Collections.singletonMap("zhangsan@corp.example", "mail-pass"));
        smtp.start(2525);
        MFSPHelper.init(RuntimeEnvironment.getApplication());
        MFSPHelper.setString("email_address", "zhangsan@corp.example");
        MFSPHelper.setString("email_password", "mail-pass");
        // Must equal the port passed to start above.
        MFSPHelper.setLong("email_smtp_port", 2525);
    }

    @After
    public void tearDown() throws Exception {
        smtp.stop();
    }

    @Test
    public void pendingMailIsSentWhenTheNetworkReturns() throws Exception {
        BaseEmailActivity activity = Robolectric.buildActivity(BaseEmailActivity.class).setup().get();
        File outbox = activity.mController.getOutbox(activity.mAccount);
        outbox.mkdirs();
        // A minimal raw message: To and Subject headers, a blank line, then a UTF-8 body.
        Files.write(new File(outbox, "1.eml").toPath(), ("To: 李四 <lisi@corp.example>\nSubject: weekly\n\n周报见附件\n")
                .getBytes(StandardCharsets.UTF_8));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers the broadcast queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times 50 ms, about 5 s, until the outbox is empty; a timeout falls
        // through to the asserts below.
        for (int i = 0; i < 100 && outbox.list().length > 0; i++) {
            Thread.sleep(50);
        }

        List<String[]> mail = smtp.delivered();
        assertEquals(1, mail.size());
        // Each delivered entry is read as sender, recipient and message data; the recipient is
        // expected as the bare address, without its display name.
        assertEquals("zhangsan@corp.example", mail.get(0)[0]);
        assertEquals("lisi@corp.example", mail.get(0)[1]);
        assertTrue(mail.get(0)[2].contains("周报见附件"));
        assertEquals(0, outbox.list().length);
    }

    @Test
    public void aClosedMailScreenNoLongerListensForTheNetwork() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counts receivers before the screen exists, so the check holds whatever other receivers
        // the app has registered.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        Robolectric.buildActivity(BaseEmailActivity.class).setup().destroy();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }
}
