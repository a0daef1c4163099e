/*
 * Tests, under Robolectric, where the IM sends the user from platform accounts, links and shares.
 * The App subclass installs the FormalProfile factory before ECloudApp starts, and setUp logs in
 * user 1001, to whom the saved chats and the pinning belong. Each test builds an activity, acts on
 * it and reads the next started intent from that activity's shadow to see where control went: a
 * ChatActivity, the platform conversation list, the shell's WebViewActivity or the Weibo share
 * screen.
 */
package com.evlenor.ecloud.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.share.ShareModel;
import com.evlenor.ecloud.ec.share.ShareTool;
import com.evlenor.ecloud.ec.share.SinaWeiboShareTool;
import com.evlenor.ecloud.ec.share.sinaapi.AccessTokenKeeper;
import com.evlenor.ecloud.ec.share.sinaapi.SinaWeiboShareActivity;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Platform accounts, links and sharing as the IM opens them: the platform conversation list, a
 * link handed to the shell's web page, and a share to Weibo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlatformAndLinksTest.App.class)
public class PlatformAndLinksTest {

    /**
     * The profile factory is set ahead of super.onCreate so it is in place before ECloudApp's own
     * start-up code runs.
     */
    public static class App extends ECloudApp {
        @Override
        public void onCreate() {
            ProfileManager.inst.factory(FormalProfile::new);
            super.onCreate();
        }
    }

    private ECloudApp app;

    @Before
    public void setUp() {
        app = (ECloudApp) RuntimeEnvironment.getApplication();
        // The id 1001 matches the user argument of saveChat and makeTop below, so the saved chats
        // are the logged-in user's.
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
    }

    @Test
    public void platformConversationsListPinnedFirstAndOpenTheAccountChat() throws InterruptedException {
        // Two accounts with one chat each: the chat of 20002 carries the larger time, yet 20001 is
        // pinned, so the list must put 20001 first.
        TDPlatformUser.saveUser(20001, "集团新闻", 0, 0);
        TDPlatformUser.saveUser(20002, "IT服务台", 0, 0);
        TDPlatformChat.saveChat(20001, 1001, "周报发布", 1700000100, 0);
        TDPlatformChat.saveChat(20002, 1001, "报修已受理", 1700000200, 0);
        TDPlatformChat.makeTop(20001, 1001);

        ActivityController<PlatformConversationActivity> controller =
                Robolectric.buildActivity(PlatformConversationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The list may fill after setup returns, so the main looper is idled every 25 ms until the
        // adapter holds both rows, giving up after 2400 rounds, about 60 seconds.
        for (int i = 0; i < 2400 && ((ListView) controller.get().findViewById(R.id.platform_conversation_listview)).getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        ListView list = controller.get().findViewById(R.id.platform_conversation_listview);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build the first row fresh, to read the name it
        // shows.
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("集团新闻", ((TextView) first.findViewById(R.id.tvServiceName)).getText().toString());

        // Clicking row 0 must open the chat of the pinned account 20001, with its id as a string
        // extra and the platform type extra set to 6.
        list.performItemClick(first, 0, 0);
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("chatid"));
        assertEquals(6, chat.getIntExtra("plattype", 0));
    }

    @Test
    public void launchPlatformFromTheHostOpensTheList() {
        ActivityController<android.app.Activity> host = Robolectric.buildActivity(android.app.Activity.class).setup();
        IMManager.getInstance().launchPlatform(host.get());
        assertEquals(PlatformConversationActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkIsHandedToTheShellWebPage() {
        // BrowserActivity does not show the page: it hands the URL and title on as "URL" and
        // "TITLE" extras to the shell's WebViewActivity and finishes itself.
        Intent intent = new Intent(app, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, "http://im.corp.example:8091/news/1");
        intent.putExtra(BrowserActivity.TITLE_NAME, "周报");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        Intent web = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.ixvenor.EOP.module.workbench.activity.WebViewActivity", web.getComponent().getClassName());
        assertEquals("http://im.corp.example:8091/news/1", web.getStringExtra("URL"));
        assertEquals("周报", web.getStringExtra("TITLE"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void weiboShareSignsInThenOpensTheShareScreen() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareModel model = new ShareModel();
        model.setMessageType(ShareTool.Text);
        model.setText("集团周报");
        model.setImageUrl("http://im.corp.example:8091/news/cover.png");
        // The anonymous subclass calls initShare from an instance initializer, right after the
        // SinaWeiboShareTool constructor has run.
        SinaWeiboShareTool tool = new SinaWeiboShareTool(host) {
            {
                initShare(model);
            }
        };

        // The first share signs in and stores an access token for the host, checked next with
        // isSessionValid.
        tool.share(0);
        assertTrue(AccessTokenKeeper.readAccessToken(host).isSessionValid());
        // A fresh tool over the same host finds the stored token, so this share opens the share
        // screen, with the model passed as the "shareModel" extra.
        tool = new SinaWeiboShareTool(host) {
            {
                initShare(model);
            }
        };
        tool.share(0);
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(SinaWeiboShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("集团周报", ((ShareModel) share.getSerializableExtra("shareModel")).getText());
    }
}
