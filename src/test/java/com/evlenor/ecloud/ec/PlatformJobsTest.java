/*
 * Robolectric tests of the platform-account features, driven through CommunicationService
 * callbacks, the DAO singletons and the screens themselves. setUp clears the static DBLog thread,
 * starts an ImHttpStandIn over the stubs directory, and sets user 1001 with its user code. It then
 * registers the built service as the binder for any bind to CommunicationService, and points
 * DatabaseHelper and PlatFormDao at this application's database. Each test feeds data in through
 * service callbacks or DAO writes, then builds activities or adapters and clicks rows and buttons.
 * Finally it checks the started intents, the rendered text and what the stores hold, using await
 * for work that finishes asynchronously.
 */
package com.evlenor.ecloud.ec;

import static com.ixvenor.EOP.StartDriver.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.PlatformChatActivity;
import com.evlenor.ecloud.ec.activity.PlatformChatListActivity;
import com.evlenor.ecloud.ec.activity.PlatformGroupActivity;
import com.evlenor.ecloud.ec.activity.ReadAllContextActivity;
import com.evlenor.ecloud.ec.activity.ServiceCodeActivity;
import com.evlenor.ecloud.ec.activity.ServiceCodeInfo;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.model.MusicMessage;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.ec.model.TextMessage;
import com.evlenor.ecloud.expand.ExpandRecognizer;
import com.evlenor.ecloud.http.ImHttpJobsTest;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.adapter.ConversationAdapter;
import com.evlenor.ecloud.im.activity.platform.PlatInfoActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformUser;
import com.evlenor.ecloud.utils.DBLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Platform accounts as the IM service stores them and the screens show them: the account list and
 * its chat, service codes, the platform's group chats, account info and history, the account menu
 * under a chat, news and link cards, and a full page of text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImHttpJobsTest.App.class)
public class PlatformJobsTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; the platform token, menu and history
     * requests of these tests go to it.
     */
    private ImHttpStandIn standIn;
    private ECloudApp app;
    /**
     * Built once per test and also registered as the binder for CommunicationService, so screens
     * that bind get this same instance, and tests call its callbacks directly.
     */
    private CommunicationService service;

    @Before
    public void setUp() throws Exception {
        // one log thread per application: an earlier test's may have died
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        standIn = new ImHttpStandIn(new File("stubs")).start();
        app = (ECloudApp) RuntimeEnvironment.getApplication();
        // User id 1001 and this user code reappear later in the history page's query string.
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
        service = Robolectric.buildService(CommunicationService.class).create().get();
        // The shadow application hands this binder to bindService calls for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class),
                service.onBind(new Intent()));
        app.getSharedPreferences(app.getString(R.string.packagename), 0).edit().putInt("userid", 1001).commit();
        // the stores of this application, not those an earlier test's application opened
        java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // PlatFormDao is a singleton holding its own helper, so clearing DatabaseHelper alone
        // would not change it; the field is set explicitly.
        java.lang.reflect.Field helper = PlatFormDao.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(PlatFormDao.getInstance(), DatabaseHelper.getInstance(app));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Each round runs every task queued on the main looper, so callbacks posted from background
     * threads land, then sleeps 25 ms; 2400 rounds allow about 60 s of sleep. The final check
     * re-reads the condition, so it still passes if it became true on the last round.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The IM service receives the account list and one message of account 20001. */
    private void serverSendsAccountAndMessage() throws Exception {
        // The service's private userid is set directly before the callbacks below, so they run
        // with user 1001 already in place.
        java.lang.reflect.Field field = CommunicationService.class.getDeclaredField("userid");
        field.setAccessible(true);
        field.setInt(service, 1001);
        Platform news = new Platform();
        news.setPid(20001);
        news.setCode("jtxw");
        news.setTitle("集团新闻");
        news.setDesc("集团要闻与通知");
        news.setAppstatus(1);
        ArrayList<Platform> platforms = new ArrayList<>();
        platforms.add(news);
        service.onPlatformSync(1, platforms);
        // Emptying the stored chat of account 20001 first leaves this notice as its only message;
        // accountListOpensTheAccountChatAndItsInfo counts exactly one row on that basis.
        PlatFormDao.getInstance().deleteChatRecord(1001, 20001);
        TextMessage message = new TextMessage();
        message.setFromuser("20001");
        message.setTouser("1001");
        message.setContenttype("text");
        message.setContent("本周例会改到周四");
        message.setCreatetime(1700000300);
        message.setFromOrTo(1);
        service.onPlatformMessageNotice(message);
    }

    @Test
    public void accountListOpensTheAccountChatAndItsInfo() throws Exception {
        serverSendsAccountAndMessage();
        PlatformChatListActivity list = Robolectric.buildActivity(PlatformChatListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.service_chatlist_listview);
        // The list is filled asynchronously, so the count is polled rather than checked right
        // after setup.
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("集团新闻", ((TextView) row.findViewById(R.id.tvServiceName)).getText().toString());
        // The started activity is read back from the list activity's shadow, not actually
        // launched.
        rows.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PlatformChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("集团要闻与通知", open.getStringExtra("desc"));

        // The chat screen is built from the intent the row click produced, so the extras it reads
        // come from the list row.
        PlatformChatActivity chat = Robolectric.buildActivity(PlatformChatActivity.class, open).setup().get();
        ListView messages = chat.findViewById(R.id.service_chat_listview);
        // Only the one message from serverSendsAccountAndMessage is listed, because its chat was
        // emptied first.
        assertEquals(1, messages.getAdapter().getCount());
        ((android.widget.EditText) chat.findViewById(R.id.service_chat_input)).setText("收到");
        chat.findViewById(R.id.service_chat_send).performClick();
        // After sending there are two rows, the received message and the sent one. The
        // conversation row under that fixed chat id for user 1001 is then awaited in ChatDAO.
        await(() -> messages.getAdapter().getCount() == 2);
        await(() -> ChatDAO.getInstance().existChat("0000000000000000000", 1001));
        assertShown(chat.findViewById(R.id.top_title_tv), chat.findViewById(R.id.function_button));
        chat.findViewById(R.id.function_button).performClick();
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(ServiceCodeInfo.class.getName(), info.getComponent().getClassName());
        ServiceCodeInfo infoScreen = Robolectric.buildActivity(ServiceCodeInfo.class, info).setup().get();
        assertEquals("集团要闻与通知", ((TextView) infoScreen.findViewById(R.id.service_code_item_introduce)).getText().toString());
        // The clear button removes the stored records of account 20001 for user 1001, so
        // getPlatformChat returns an empty list.
        infoScreen.findViewById(R.id.clear_Button).performClick();
        assertEquals(0, PlatFormDao.getInstance().getPlatformChat(20001, 1001).size());
    }

    @Test
    public void anAccountPushBeforeAnyTextGivesThePlatformRowItsName() {
        // A platform command from 20001 to 1001 arrives with no text message before it; the body
        // carries the account name and one article.
        V3Head head = new V3Head();
        head.setnCmd(ExpandRecognizer.CMD.PLATFORM);
        head.setSrcID(20001);
        head.setDstID(1001);
        head.setDwMsgID(9501L);
        head.setTime(1700000600);
        service.onV3Notice(head, "{\"type\":\"biguiyuanSub\",\"accountId\":20001,\"name\":\"集团新闻\","
                + "\"articles\":[{\"title\":\"一季度经营会召开\"}]}");
        ArrayList<ChatModel> rows = new ArrayList<>();
        // The row is read back under a fixed chat id for user 1001 and rendered on its own. The
        // expected name is the platform label, not the account name carried in the push.
        rows.add(ChatDAO.getInstance().getChat("1000000000000000000", 1001));
        View row = new ConversationAdapter(app, rows, null, 1001).getView(0, null, new LinearLayout(app));
        assertEquals("公众号", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
    }

    @Test
    public void serviceCodesListTheAccounts() throws Exception {
        serverSendsAccountAndMessage();
        ServiceCodeActivity codes = Robolectric.buildActivity(ServiceCodeActivity.class).setup().get();
        ListView rows = codes.findViewById(R.id.service_listview);
        await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent open = shadowOf(codes).getNextStartedActivity();
        // The clicked row passes the pid as an int extra and the title as subject.
        assertEquals(20001, open.getIntExtra("pid", 0));
        assertEquals("集团新闻", open.getStringExtra("subject"));
    }

    @Test
    public void platformGroupChatsOpenInTheChatScreen() throws Exception {
        // The group is saved directly with creatorid 20001. The screen below receives the pid as
        // the String "20001" and is expected to list this single group.
        ChatModel group = new ChatModel();
        group.setChatid("g2000100001");
        group.setSelfid(1001);
        group.setSubject("新闻编辑组");
        group.setChattype(1);
        group.setGrouptype(4);
        group.setCreatorid(20001);
        group.setChattime(1700000400);
        ChatDAO.getInstance().saveChat(group);
        PlatformGroupActivity groups = Robolectric.buildActivity(PlatformGroupActivity.class,
                new Intent().putExtra("pid", "20001")).setup().get();
        ListView rows = groups.findViewById(R.id.service_group_listview);
        await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g2000100001", open.getStringExtra("chatid"));
    }

    @Test
    public void accountInfoShowsTheAccountAndOpensItsHistory() throws Exception {
        TDPlatformUser.saveUser(20001, "集团新闻", 0, 0);
        TDPlatformChat.saveChat(20001, 1001, "周报发布", 1700000100, 0);
        // With the token emptied, the length check at the await below passes only once the info
        // screen's sign-in has stored a new one.
        RequestFactory.setPlatformToken("");
        PlatInfoActivity info = Robolectric.buildActivity(PlatInfoActivity.class, new Intent()
                .putExtra("chatid", "20001").putExtra("subject", "集团新闻").putExtra("plattype", 6)).setup().get();
        assertEquals("集团新闻", ((TextView) info.findViewById(R.id.tv_contact_name)).getText().toString());
        await(() -> RequestFactory.platform_token.length() > 0);
        // The current top state is read first and then awaited to flip, so the test holds
        // whichever state saveChat left.
        boolean top = TDPlatformChat.queryChat(20001, 1001).getSort() > 0;
        info.findViewById(R.id.platform_set_top_view).performClick();
        await(() -> (TDPlatformChat.queryChat(20001, 1001).getSort() > 0) != top);

        info.findViewById(R.id.chat_options_lable_history_record_view).performClick();
        Intent history = shadowOf(info).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), history.getComponent().getClassName());
        // The query string carries the account id, the account name, user 1001, the token and
        // secret now in RequestFactory, and the user code set in setUp.
        assertTrue(history.getStringExtra("url").endsWith("?accountid=20001&accountname=集团新闻&userid=1001&token="
                + RequestFactory.platform_token + "&secret=" + RequestFactory.platform_secret + "&usercode=zhangsan"));
    }

    @Test
    public void accountMenuUnderTheChatOpensLinksAndSubMenus() throws Exception {
        TDPlatformUser.saveUser(20001, "集团新闻", 0, 0);
        TDPlatformChat.saveChat(20001, 1001, "周报发布", 1700000100, 0);
        RequestFactory.setPlatformToken("");
        // The sign-in is run and its token awaited before the chat is built.
        com.evlenor.ecloud.http.request.PlatformHttpRequest.platformAuth();
        await(() -> RequestFactory.platform_token.length() > 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatid", "20001").putExtra("subject", "集团新闻").putExtra("plattype", 6)).setup().get();
        LinearLayout menu = chat.findViewById(R.id.layout_custommenu);
        // The menu arrives asynchronously and is expected to hold two top-level entries.
        await(() -> menu.getChildCount() == 2);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("最新动态", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_custommenu_name)).getText().toString());
        // The first entry is a direct link: its click starts an activity from the chat, carrying
        // the entry's url.
        menu.getChildAt(0).performClick();
        assertEquals("http://im.corp.example:8091/news/latest",
                shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // The second entry opens a popup of sub-entries, whose text views are found by view id 2.
        // Their clicks start activities from the application, so the intent is read from the
        // application's shadow.
        menu.getChildAt(1).performClick();
        ViewGroup sub = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_subcustommenu);
        TextView month = sub.getChildAt(0).findViewById(2);
        assertEquals("本月", month.getText().toString());
        month.performClick();
        assertEquals("http://im.corp.example:8091/news/month",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // a page off the platform server opens without the user's platform sign-in
        sub.getChildAt(1).findViewById(2).performClick();
        assertEquals("http://news.example.org/dist/index.html#/?id=7",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void newsAndLinkCardsOpenTheirPages() {
        // Two incoming cards: a news message with two articles and a link message with a title,
        // detail and url.
        ArrayList<ChatContentModel> messages = new ArrayList<>();
        messages.add(incoming("{\"type\":\"biguiyuanSub\",\"articles\":["
                + "{\"title\":\"一季度经营会召开\",\"digest\":\"会议纪要\",\"contentUrl\":\"http://im.corp.example:8091/news/2\"},"
                + "{\"title\":\"新园区开放\",\"contentUrl\":\"http://im.corp.example:8091/news/3\"}]}"));
        messages.add(incoming("{\"type\":\"wxlinkmsg\",\"title\":\"操作手册\",\"detail\":\"第三版\",\"url\":\"http://im.corp.example:8091/doc/1\"}"));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ListView list = new ListView(host);
        // The remaining constructor arguments are null, and rendering these two rows works with
        // them.
        ChatContentAdapter adapter = new ChatContentAdapter(host, null, messages, list, null, null, null);

        View news = adapter.getView(0, null, list);
        assertEquals("一季度经营会召开", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
        android.support.v7.widget.RecyclerView more = news.findViewById(R.id.platform_multi_rv);
        // A RecyclerView creates child views only on layout, so it is measured and laid out by
        // hand; without that getChildAt(1) would be null. The bounds are 480 by 800.
        more.measure(0, 0);
        more.layout(0, 0, 480, 800);
        assertEquals(2, more.getAdapter().getItemCount());
        // The second child is the second article, so its url is the one started.
        more.getChildAt(1).performClick();
        assertEquals("http://im.corp.example:8091/news/3", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        View link = adapter.getView(1, null, list);
        assertEquals("操作手册", ((TextView) link.findViewById(R.id.link_title_tv)).getText().toString());
        link.findViewById(R.id.chatContentCell).performClick();
        assertEquals("http://im.corp.example:8091/doc/1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Builds an incoming model with flag 1, content type 0, the given JSON as content and a fixed
     * chat time.
     */
    private static ChatContentModel incoming(String content) {
        ChatContentModel model = new ChatContentModel();
        model.setFromToFlag(1);
        model.setContenttype(0);
        model.setContent(content);
        model.setChattime(1700000500);
        return model;
    }

    @Test
    public void fullTextPageLoadsItsAddress() {
        ReadAllContextActivity page = Robolectric.buildActivity(ReadAllContextActivity.class, new Intent()
                .putExtra("title", "全文").putExtra("url", "http://im.corp.example:8091/news/2")).setup().get();
        // The shadow WebView records the last url passed to it, which here must be the url extra.
        assertEquals("http://im.corp.example:8091/news/2",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.wvNews)).getLastLoadedUrl());
    }

    @Test
    public void h5ImagesOpenAtTheTappedImage() {
        ArrayList<String> images = new ArrayList<>();
        images.add("/sdcard/ecloud/h5/1.jpg");
        images.add("/sdcard/ecloud/h5/2.jpg");
        com.evlenor.ecloud.ec.brower.H5ImageViewActivity pager = Robolectric.buildActivity(
                com.evlenor.ecloud.ec.brower.H5ImageViewActivity.class, new Intent()
                        .putStringArrayListExtra(com.evlenor.ecloud.ec.brower.H5ImageViewActivity.H5IMGTAG, images)
                        .putExtra(com.evlenor.ecloud.ec.brower.H5ImageViewActivity.TAGCURRENT, "/sdcard/ecloud/h5/2.jpg")).setup().get();
        android.support.v4.view.ViewPager viewPager = pager.findViewById(R.id.viewPager_h5);
        assertEquals(2, viewPager.getAdapter().getCount());
        // The current image is the second path in the list, so the pager opens at index 1.
        assertEquals(1, viewPager.getCurrentItem());
    }

    /** The first text sent to an account makes the accounts' conversation row show that text. */
    @Test
    public void theFirstTextToAnAccountShowsOnTheConversationRow() throws Exception {
        serverSendsAccountAndMessage();
        PlatformChatActivity chat = Robolectric.buildActivity(PlatformChatActivity.class,
                new Intent().putExtra("pid", 20001).putExtra("subject", "集团新闻")).setup().get();
        ((android.widget.EditText) chat.findViewById(R.id.service_chat_input)).setText("收到");
        chat.findViewById(R.id.service_chat_send).performClick();
        await(() -> ChatDAO.getInstance().existChat("0000000000000000000", 1001));
        // The conversation row under that chat id holds the sent text as its content.
        assertEquals("收到", ChatDAO.getInstance().getChat("0000000000000000000", 1001).getContent());
    }

    @Test
    public void anAccountsMusicMessageIsListedInItsChat() throws Exception {
        serverSendsAccountAndMessage();
        MusicMessage music = new MusicMessage();
        music.setFromuser("20001");
        music.setTouser("1001");
        music.setContenttype("music");
        music.setTitle("年会歌曲");
        music.setDescription("年会合唱曲目");
        music.setMusicurl("http://im.corp.example:8091/music/1.mp3");
        music.setCreatetime(1700000400);
        // The music notice arrives after the text notice from serverSendsAccountAndMessage, so the
        // chat holds two messages.
        service.onPlatformMessageNotice(music);
        PlatformChatActivity chat = Robolectric.buildActivity(PlatformChatActivity.class,
                new Intent().putExtra("pid", 20001).putExtra("subject", "集团新闻")).setup().get();
        ListView messages = chat.findViewById(R.id.service_chat_listview);
        assertEquals(2, messages.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Both rows render, the text row and the music row.
            assertNotNull(messages.getAdapter().getView(i, null, messages));
        }
    }

    /** A news push that holds no article still gets its card in the chat, with no title. */
    @Test
    public void aNewsPushWithoutArticlesGetsAnEmptyCard() {
        ArrayList<ChatContentModel> messages = new ArrayList<>();
        messages.add(incoming("{\"type\":\"biguiyuanSub\",\"articles\":[]}"));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ListView list = new ListView(host);
        View news = new ChatContentAdapter(host, null, messages, list, null, null, null).getView(0, null, list);
        // With an empty articles array the title view still exists and shows an empty string.
        assertEquals("", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
    }
}
