/*
 * Robolectric test of a platform account's chat as reached after the IM login driven by ImSession.
 * The session prepares and logs in, and its IM server then pushes two news messages from the
 * account. The test follows the platform row in the conversation list, the account list it opens,
 * and the account's chat with its menu. It reads the fragment's and chat's private lists by
 * reflection to await the asynchronous loads. It ends by checking that each article row opens its
 * page on a tap and shows its row menu on a long press.
 */
package com.evlenor.ecloud.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.evlenor.ecloud.im.ImSession.await;
import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.longPress;
import static com.ixvenor.EOP.StartDriver.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.im.ImSession;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.im.ImServer;

/**
 * A platform account's chat as a user reaches it after the IM login: the account's message in the
 * conversation list, the account list, the chat and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class HttpPlatformChatTest {

    /**
     * Owns the IM server and HTTP server; setUp copies both out after login, and tearDown stops
     * the session.
     */
    private final ImSession im = new ImSession();
    private ImServer server;
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        im.prepare();
        // The token is emptied before login, so the test's length check passes only once the
        // login's platform sign-in has stored a token.
        RequestFactory.setPlatformToken("");
        im.login();
        server = im.server;
        http = im.http;
    }

    @After
    public void tearDown() {
        im.stop();
    }

    @Test
    public void platformChatFromTheConversationListShowsTheAccountMenu() throws Exception {
        // the login signs in at the platform, so no account screen has to be opened first
        await(() -> RequestFactory.platform_token.length() > 0);
        // Two pushes arrive from user 1002 to user 1001 with message ids 9300 and 9301. The second
        // article's title is the one the conversation row shows last.
        server.sendText(1002, 1001, 9300L, "{\"type\":\"biguiyuanSub\",\"msgtype\":0,\"accountId\":20001,\"name\":\"集团新闻\","
                + "\"articles\":[{\"title\":\"月报发布\",\"thumbMediaId\":\"http://im.corp.example:8091/news/1.png\","
                + "\"contentUrl\":\"http://im.corp.example:8091/news/1\"}]}");
        server.sendText(1002, 1001, 9301L, "{\"type\":\"biguiyuanSub\",\"msgtype\":0,\"accountId\":20001,\"name\":\"集团新闻\","
                + "\"articles\":[{\"title\":\"周报发布\",\"contentUrl\":\"http://im.corp.example:8091/news/2\"}]}");
        await(() -> TDPlatformChat.isExist(20001, 1001));

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        // commitNow attaches the fragment at once, so its views and list exist before the
        // reflective read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        // This is the same list object the fragment fills, so the await below sees its later
        // additions.
        List<ChatModel> rows = ReflectionHelpers.getField(conversations, "listData");
        await(() -> rows.stream().anyMatch(chat -> chat.getChattype() == 6));
        // one platform row, named, with the article's title; no row of the account itself
        assertEquals(1, rows.stream().filter(chat -> chat.getChattype() == 6).count());
        int row = 0;
        while (rows.get(row).getChattype() != 6) row++;
        ListView conversationList = main.findViewById(R.id.lv_conversation);
        // Adapter positions run one ahead of listData indexes, and the click below uses the same
        // offset.
        View platformRow = conversationList.getAdapter().getView(row + 1, null, conversationList);
        assertEquals("公众号", ((TextView) platformRow.findViewById(R.id.contact_name_tv)).getText().toString());
        assertEquals("周报发布", ((TextView) platformRow.findViewById(R.id.tv_lastChatContent)).getText().toString());
        conversationList.performItemClick(null, row + 1, 0);

        // Picks up the activity that the row click started.
        PlatformConversationActivity accounts = im.next(PlatformConversationActivity.class);
        ListView list = accounts.findViewById(R.id.platform_conversation_listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("集团新闻", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvServiceName)).getText().toString());
        list.performItemClick(null, 0, 0);

        ChatActivity chat = im.next(ChatActivity.class);
        LinearLayout menu = chat.findViewById(R.id.layout_custommenu);
        await(() -> menu.getChildCount() == 2);
        assertEquals("往期回顾", ((TextView) menu.getChildAt(1).findViewById(R.id.tv_custommenu_name)).getText().toString());
        // each article's row (43 with its picture, 42 without) shows no box; a finger on it opens the article's page,
        // a long press shows the row's menu and opens no page
        List<?> messages = ReflectionHelpers.getField(chat, "chatListData");
        await(() -> messages.size() == 2);
        ListView chatRows = ReflectionHelpers.getField(chat, "chatListView");
        assertShown(chatRows);
        // For each article, the rendered row is found by its title. A tap must open
        // BrowserActivity at a url that starts with the article's address; the prefix check allows
        // a query to follow. A long press must open the row menu and start nothing.
        for (String[] news : new String[][] {{"月报发布", "news/1"}, {"周报发布", "news/2"}}) {
            View article = null;
            for (int i = 0; i < chatRows.getChildCount(); i++) {
                TextView t = chatRows.getChildAt(i).findViewById(R.id.tv_title);
                if (t != null && news[0].equals(t.getText().toString())) article = chatRows.getChildAt(i);
            }
            assertEquals(View.GONE, article.findViewById(R.id.checkbox_text).getVisibility());
            View title = article.findViewById(R.id.tv_title);
            assertTrue(tap(title));
            Intent page = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").startsWith("http://im.corp.example:8091/" + news[1]));
            assertTrue(longPress(title));
            PopupWindow rowMenu = shadowOf(main.getApplication()).getLatestPopupWindow();
            assertShown(rowMenu.getContentView().findViewById(R.id.dialog_content_listview));
            // The tap's intent was already taken above, so a non-null value here would come from
            // the long press.
            assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
            // Dismissed so the next round's latest popup is that round's own menu.
            rowMenu.dismiss();
        }
    }
}
