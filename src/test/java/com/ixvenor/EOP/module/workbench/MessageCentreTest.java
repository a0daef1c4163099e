/*
 * Drives the message list screen under Robolectric against the HTTP server that ShellSession
 * starts once per class, logging in before each screen test. The first two tests wait for the
 * adapter to hold three messages from that server, then check ordering, opening a message,
 * edit-mode selection and resetting a search. Each wait polls through ShellSession.waitFor because
 * loading does not finish inside setup(). The third test builds the activity without setup, since
 * it only needs a context for WorkTableClickDelagate, and checks which screen each work table
 * starts.
 */
package com.ixvenor.EOP.module.workbench;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.workbench.activity.MessageListActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.workbench.adapter.MessageAdapter;
import com.ixvenor.EOP.module.workbench.manager.WorkTableClickDelagate;
import com.ixvenor.EOP.module.workbench.model.MessageMo;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void messageCentreListsNewestFirstAndOpeningAMessageMarksItRead() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // The adapter is attached only after the first load, so the null check must come before
        // the count; three is the list size the test expects for this user.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("系统升级", ((MessageMo) list.getAdapter().getItem(0)).getTitle());

        StartDriver.assertShown(list);
        // Row 1 is the second message in newest-first order, the one whose page URL is asserted
        // below.
        assertTrue(StartDriver.tap(list.getChildAt(1)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://eop.corp.example:8070/eoop-api/h5/message/2", opened.getStringExtra("URL"));
        // Opening a message must also report it as read to the server; the test expects entry 1 of
        // the user's stored list to become "1".
        waitFor(() -> "1".equals(server.modules().messagesOf("zhangsan").get(1).get("isRead")));

        // 编辑, once the list has reloaded: a tap on a row picks it
        waitFor(() -> list.getAdapter().getCount() == 3 && "1".equals(((MessageMo) list.getAdapter().getItem(1)).getIsRead()));
        assertTrue(StartDriver.tap(activity.findViewById(R.id.tv_common_top_right)));
        StartDriver.assertShown(list);
        assertTrue(StartDriver.tap(list.getChildAt(1)));
        // A single checked id shows the tap selected the row in edit mode instead of opening it in
        // the web view again.
        assertEquals(1, ((MessageAdapter) list.getAdapter()).getCheckedIds().size());
    }

    @Test
    public void clearingTheSearchListsAllMessagesAgain() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        EditText search = activity.findViewById(R.id.search_key);
        search.setText("请假");
        // Enter acts as the search submit; with this key the test expects only one of the three
        // messages to match.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(StartDriver.tap(activity.findViewById(R.id.search_clear)));
        // Clearing must reload the full list, so the newest message is first again rather than the
        // single search hit.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("系统升级", ((MessageMo) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void workTablesOpenTheirNativeModuleOrTheWebView() {
        WorkTable events = new WorkTable();
        events.setAppKey("activity");
        WorkTable bpm = new WorkTable();
        bpm.setAppKey("BPM");
        bpm.setUrl("http://eop.corp.example:8070/eoop-api/h5/bpm");
        // No setup() here: the activity only serves as the context whose started intents the
        // shadow records.
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).get();
        WorkTableClickDelagate delagate = new WorkTableClickDelagate(activity);

        // Index 0 has the "activity" key, which maps to a native screen named by its class rather
        // than to a web page.
        delagate.onClickWorkTable(Arrays.asList(events, bpm), 0);
        assertEquals("com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The "BPM" table carries its own URL, which must be passed to the web view as the URL
        // extra.
        delagate.onClickWorkTable(Arrays.asList(events, bpm), 1);
        assertEquals(bpm.getUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        // The click is counted on the table object itself, so one click on index 0 leaves its rate
        // at 1.
        assertEquals(1, events.getClickRate());
    }
}
