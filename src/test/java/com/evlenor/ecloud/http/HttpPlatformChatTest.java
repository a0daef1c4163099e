package com.evlenor.ecloud.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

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
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/**
 * A platform account's chat as a user reaches it after the IM login: the account's message in the
 * conversation list, the account list, the chat and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class HttpPlatformChatTest {

    private Application app;
    private ImServer server;
    private ImHttpStandIn http;
    private CommunicationService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "mContext", app);
        ReflectionHelpers.setField(LinkManager.getUserProxy(), "mCreateChatController", null);
        server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        http = new ImHttpStandIn(new File("stubs")).start();
        service = Robolectric.buildService(CommunicationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class),
                service.onBind(new Intent(app, CommunicationService.class)));
        StartDriver.grantPermissions();
        RequestFactory.setPlatformToken("");
        IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
        await(() -> "王五".equals(OrganizationDAO.getInstance().getEmployeeName(1003)));
    }

    @After
    public void tearDown() {
        server.stop();
        http.stop();
        service.exitApp();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void platformChatFromTheConversationListShowsTheAccountMenu() throws Exception {
        // the login signs in at the platform, so no account screen has to be opened first
        await(() -> RequestFactory.platform_token.length() > 0);
        server.sendText(1002, 1001, 9301L, "{\"type\":\"biguiyuanSub\",\"msgtype\":0,\"accountId\":20001,\"name\":\"集团新闻\","
                + "\"articles\":[{\"title\":\"周报发布\",\"contentUrl\":\"http://im.corp.example:8091/news/2\"}]}");
        await(() -> TDPlatformChat.isExist(20001, 1001));

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        List<ChatModel> rows = ReflectionHelpers.getField(conversations, "listData");
        await(() -> rows.stream().anyMatch(chat -> chat.getChattype() == 6));
        int row = 0;
        while (rows.get(row).getChattype() != 6) row++;
        ((ListView) main.findViewById(R.id.lv_conversation)).performItemClick(null, row + 1, 0);

        PlatformConversationActivity accounts = next(PlatformConversationActivity.class);
        ListView list = accounts.findViewById(R.id.platform_conversation_listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("集团新闻", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvServiceName)).getText().toString());
        list.performItemClick(null, 0, 0);

        ChatActivity chat = next(ChatActivity.class);
        LinearLayout menu = chat.findViewById(R.id.layout_custommenu);
        await(() -> menu.getChildCount() == 2);
        assertEquals("往期回顾", ((TextView) menu.getChildAt(1).findViewById(R.id.tv_custommenu_name)).getText().toString());
    }
}
