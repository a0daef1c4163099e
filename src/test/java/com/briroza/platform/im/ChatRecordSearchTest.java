/*
 * Opens a chat-search hit and a forwarded message against the test server, and checks what the IM
 * database stores. The first test shows the records around the hit and keeps them locally, then
 * opens a chat with another colleague that carries the same message. The second checks that
 * recreating the chat screen does not store the forward twice. hit() logs in and loads the
 * organisation before building the shared message, so each test starts from a logged-in session.
 */
package com.briroza.platform.im;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.im.db.IMDBFactory;
import com.briroza.platform.im.module.record.activity.NetChatSearchResultActivity;
import com.briroza.platform.im.module.single.activity.ChatActivity;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordSearchTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void searchHitShowsTheChatAroundItAndKeepsTheRecords() {
        MessageBean hit = hit();
        // The hit goes in as the message extra, and the screen fetches the records around it.
        NetChatSearchResultActivity activity = Robolectric.buildActivity(NetChatSearchResultActivity.class,
                new Intent().putExtra("type", 1).putExtra("title", "李四").putExtra("message", hit)).setup().get();
        ListView list = activity.findViewById(R.id.msg_listView);
        // the XListView's refresh header and load-more footer surround the five records
        waitFor(() -> list.getAdapter().getCount() == 7);
        // The shown records are stored under the pair 1001/1002, the hit's user and friend.
        assertEquals(5, IMDBFactory.getInstance(activity).getRecordsManager().getRecords("1001", "1002").size());
        // The result screen is left through its top-left button before the chat opens.
        ShellSession.goesBack(activity, R.id.common_top_left);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "1003").putExtra("messageBean", hit)).setup().get();
        // Passing the hit as messageBean to the chat with 1003 stores it once in that
        // conversation.
        assertEquals(1, IMDBFactory.getInstance(chat).getRecordsManager().getRecords("1001", "1003").size());
    }

    @Test
    public void aForwardedMessageIsStoredOnceWhenTheChatIsRecreated() {
        MessageBean hit = hit();
        // With mtype "T", handing the message to the chat stores it as a new record.
        hit.setMtype("T");
        // an earlier test of this class may have stored a forward already
        int before = IMDBFactory.getInstance(RuntimeEnvironment.getApplication()).getRecordsManager().getRecords("1001", "1003").size();
        org.robolectric.android.controller.ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "1003").putExtra("messageBean", hit)).setup();
        // the screen is recreated (a rotation) with the same launch extras
        chat.recreate();
        // Creation plus recreation must add exactly one record, so the relaunch with the same
        // extras stores nothing more.
        assertEquals(before + 1, IMDBFactory.getInstance(chat.get()).getRecordsManager().getRecords("1001", "1003").size());
    }

    /** Logs in and gives the search hit in 李四's chat. */
    private static MessageBean hit() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        MessageBean hit = new MessageBean();
        hit.setMsgId("m2");
        hit.setCuserId("1001");
        hit.setFriendId("1002");
        // The timestamp is milliseconds as a string, and the content is JSON with the text under
        // content.text.
        hit.setTimestamp("1765850460000");
        hit.setContent("{\"content\":{\"text\":\"三点，在三楼会议室\"}}");
        return hit;
    }
}
