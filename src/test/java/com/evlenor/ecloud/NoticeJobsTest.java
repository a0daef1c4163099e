package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.BroadcastChatActivity;
import com.evlenor.ecloud.model.BroadcastContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.BroadcastDAO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/** Broadcasts, schedules, profile, login and upgrade of the IM against the IM and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NoticeJobsTest.App.class)
public class NoticeJobsTest {

    /** The IM application as the shell starts it: the formal profile is set before its onCreate. */
    public static class App extends ECloudApp {
        @Override
        public void onCreate() {
            ProfileManager.inst.factory(FormalProfile::new);
            super.onCreate();
        }
    }

    static final int ME = 1001;
    private static ImHttpStandIn http;
    private ImServer server;
    private CommunicationService service;

    @BeforeClass
    public static void startHttp() throws Exception {
        http = new ImHttpStandIn(new File("stubs")).start();
    }

    @AfterClass
    public static void stopHttp() {
        http.stop();
    }

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(ME);
        server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        ECloudApp app = ECloudApp.i();
        app.getSharedPreferences(app.getString(R.string.packagename), 0).edit()
                .putString("serviceip", "127.0.0.1").putInt("serviceport", 9003).commit();
        service = Robolectric.buildService(CommunicationService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CommunicationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
        assertTrue(service.login("zhangsan", "zs123456"));
        await(app::isConnect);
    }

    @After
    public void tearDown() {
        service.exitApp();
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A text, a picture and a voice clip sent from the broadcast composer reach the IM server, stored and shown as sent. */
    @Test
    public void broadcastWithTextPictureAndVoiceIsSent() throws Exception {
        Intent open = new Intent(ECloudApp.i(), BroadcastChatActivity.class)
                .putExtra("data", "{\"count\":2,\"member\":{\"deptid\":[120],\"userid\":[1002]}}");
        ActivityController<BroadcastChatActivity> controller = Robolectric.buildActivity(BroadcastChatActivity.class, open).setup();
        BroadcastChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("周五下午全员大会");
        chat.findViewById(R.id.send_button).performClick();

        File picture = File.createTempFile("notice", ".jpg");
        Files.write(picture.toPath(), "picture-bytes".getBytes("UTF-8"));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        GridView menu = (GridView) chat.findViewById(R.id.menu_grid_view);
        shadowOf(menu).populateItems();
        menu.performItemClick(null, 1, 1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), "amr-bytes".getBytes("UTF-8"));
        chat.onPasteAudio(voice.getAbsolutePath() + ";3");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("audio", voice.getAbsolutePath() + ";3"));
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        List<BroadcastContentModel> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.add((BroadcastContentModel) list.getAdapter().getItem(i));
            }
            return shown.size() == 3 && shown.stream().allMatch(m -> m.getSendFlag() == 0);
        });
        assertEquals("0||||周五下午全员大会".replace("||||", "|||"), server.broadcast(Long.parseLong(shown.get(0).getBroadcast_id())));
        assertTrue(server.broadcast(Long.parseLong(shown.get(1).getBroadcast_id())).startsWith("1|" + picture.getName() + "|"));
        assertTrue(server.broadcast(Long.parseLong(shown.get(2).getBroadcast_id())).startsWith("2|" + voice.getName() + "|"));
        // stored: the screen opened again shows both as sent
        controller.destroy();
        List<BroadcastContentModel> stored = BroadcastDAO.getInstance().getBroadcastContentList(shown.get(0).getChatid(), ME);
        assertEquals(3, stored.size());
        assertTrue(stored.stream().allMatch(m -> m.getSendFlag() == 0));
    }
}
