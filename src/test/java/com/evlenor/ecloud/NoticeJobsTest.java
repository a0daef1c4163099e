/*
 * Runs the IM application's broadcast, notice, schedule, profile, upgrade, boot and link features
 * under Robolectric against a local IM server and an HTTP server. The HTTP server is shared by the
 * whole class. Each test gets a fresh IM server on ports 9002 and 9003, a logged-in user ME, and a
 * CommunicationService that is built directly, bound through the shadow application and logged in
 * before the test body runs. Most steps wait through await, which idles the main looper between
 * short real sleeps, because results arrive asynchronously. Robolectric only records started
 * services, so tests find those intents with started, or drain them, and call onStartCommand
 * themselves.
 */
package com.evlenor.ecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.BroadcastChatActivity;
import com.evlenor.ecloud.im.activity.BroadcastReplyListActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.scheme.SchemeReceiverActivity;
import com.evlenor.ecloud.im.activity.OpenNoticeListActivity;
import com.evlenor.ecloud.im.activity.adapter.NoticeDbspDetailListAdapter;
import com.evlenor.ecloud.im.activity.adapter.NoticeMailDetailListAdapter;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.schedule.activity.PublishScheduleActivity;
import com.evlenor.ecloud.schedule.activity.ScheduleDetailActivity;
import com.evlenor.ecloud.schedule.activity.ScheduleListActivity;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.model.BroadcastContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.BroadcastDAO;
import com.ixvenor.EOP.StartDriver;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.io.FileOutputStream;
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
        /**
         * The profile factory is set before super.onCreate so the application's own startup
         * already sees the formal profile.
         */
        @Override
        public void onCreate() {
            ProfileManager.inst.factory(FormalProfile::new);
            super.onCreate();
        }
    }

    /**
     * User id of the logged-in account; queries, server checks and the hand-built messages below
     * all use it.
     */
    static final int ME = 1001;
    private static ImHttpStandIn http;
    /**
     * Replaced in the upgrade test, so tearDown stops whichever server is current.
     */
    private ImServer server;
    private CommunicationService service;

    @BeforeClass
    public static void startHttp() throws Exception {
        // Serves files from the stubs directory for every test in the class.
        http = new ImHttpStandIn(new File("stubs")).start();
    }

    @AfterClass
    public static void stopHttp() {
        http.stop();
    }

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(ME);
        // Reads its data from the stubs file; the service is pointed at port 9003 just below.
        server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        ECloudApp app = ECloudApp.i();
        // The service reads its server address and port from these preferences, so they are
        // committed before the service is created.
        app.getSharedPreferences(app.getString(R.string.packagename), 0).edit()
                .putString("serviceip", "127.0.0.1").putInt("serviceport", 9003).commit();
        service = Robolectric.buildService(CommunicationService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CommunicationService.class));
        // Maps bindService for this component to the created service's binder, so screens that
        // bind get this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
        assertTrue(service.login("zhangsan", "zs123456"));
        // Waits until the application reports the connection, within the await limit.
        await(app::isConnect);
    }

    @After
    public void tearDown() {
        // The service is shut down first, then its server.
        service.exitApp();
        server.stop();
    }

    /**
     * Up to 2400 rounds of idling the main looper and sleeping 25 ms, about 60 s, stopping as soon
     * as done holds; otherwise the final assert fails with timed out.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next service start with the action, among those the app made (the screens also start the service as they show and hide). */
    static Intent started(String action) {
        Intent intent;
        // Each recorded start is consumed as it is read, including starts with other actions, so a
        // later call sees only starts after the match; running out fails assertNotNull.
        while ((intent = shadowOf(ECloudApp.i()).getNextStartedService()) != null && !action.equals(intent.getAction())) {
        }
        assertNotNull(intent);
        return intent;
    }

    /** A text, a picture and a voice clip sent from the broadcast composer reach the IM server, stored and shown as sent. */
    @Test
    public void broadcastWithTextPictureAndVoiceIsSent() throws Exception {
        // The data extra names the receivers, department 120 and user 1002, with a count of 2.
        Intent open = new Intent(ECloudApp.i(), BroadcastChatActivity.class)
                .putExtra("data", "{\"count\":2,\"member\":{\"deptid\":[120],\"userid\":[1002],\"rank\":[]}}");
        ActivityController<BroadcastChatActivity> controller = Robolectric.buildActivity(BroadcastChatActivity.class, open).setup();
        BroadcastChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("周五下午全员大会");
        chat.findViewById(R.id.send_button).performClick();

        // The bytes need not form an image; only the file's name is later compared at the server.
        File picture = File.createTempFile("notice", ".jpg");
        Files.write(picture.toPath(), "picture-bytes".getBytes("UTF-8"));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // External storage is reported as mounted with 100000 free blocks before the picture and
        // voice steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        GridView menu = (GridView) chat.findViewById(R.id.menu_grid_view);
        // Makes the grid create its item views so item 0, the picture entry, can be clicked.
        shadowOf(menu).populateItems();
        menu.performItemClick(null, 0, 0);
        // Answers the activity the click started, with the temp picture's path in the paths list.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), "amr-bytes".getBytes("UTF-8"));
        // The value is the file path, a semicolon and 3; the same string is passed again as the
        // audio result below.
        chat.onPasteAudio(voice.getAbsolutePath() + ";3");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("audio", voice.getAbsolutePath() + ";3"));
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        List<BroadcastContentModel> shown = new ArrayList<>();
        // The rows are collected afresh each round, so once all three have sendFlag 0, shown holds
        // the three models in list order.
        await(() -> {
            shown.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.add((BroadcastContentModel) list.getAdapter().getItem(i));
            }
            return shown.size() == 3 && shown.stream().allMatch(m -> m.getSendFlag() == 0);
        });
        // The replace turns four bars into three, so the expected server record is 0|||周五下午全员大会.
        assertEquals("0||||周五下午全员大会".replace("||||", "|||"), server.broadcast(Long.parseLong(shown.get(0).getBroadcast_id())));
        // The picture's record starts with 1 and the file's name and the voice's with 2 and its
        // name; the fields after these are not compared.
        assertTrue(server.broadcast(Long.parseLong(shown.get(1).getBroadcast_id())).startsWith("1|" + picture.getName() + "|"));
        assertTrue(server.broadcast(Long.parseLong(shown.get(2).getBroadcast_id())).startsWith("2|" + voice.getName() + "|"));
        // «按住 说话»: a short hold says 录音过短, a 3 s hold sends a 3" voice; the screen's starts of the bound
        // service are dropped, so that the touch's run starts no second one
        while (shadowOf(ECloudApp.i()).getNextStartedService() != null) {
        }
        assertTrue(StartDriver.tap(chat.findViewById(R.id.iv_chat_type)));
        View talk = chat.findViewById(R.id.chat_talk_layout);
        StartDriver.assertShown(talk);
        // A 900 ms hold is refused with the too-short toast and adds no row; the 3000 ms hold that
        // follows adds the fourth row.
        assertTrue(StartDriver.touch(talk, 900));
        assertEquals("录音过短", StartDriver.lastToast());
        assertTrue(StartDriver.touch(talk, 3000));
        await(() -> list.getAdapter().getCount() == 4 && ((BroadcastContentModel) list.getAdapter().getItem(3)).getSendFlag() == 0);
        assertTrue(server.broadcast(Long.parseLong(((BroadcastContentModel) list.getAdapter().getItem(3)).getBroadcast_id())).startsWith("2|record"));
        // The recorded clip's duration label reads 3 followed by a double quote.
        assertEquals("3\"", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvVoiceSize)).getText().toString());
        // 李四 replies to the text: its reply count shows
        long textId = Long.parseLong(shown.get(0).getBroadcast_id());
        byte[] reply = "收到".getBytes("UTF-8");
        // The allocation matches what is put: 8 bytes before the fixed fields, 79 bytes of fixed
        // fields, then the reply; for the six UTF-8 bytes of 收到 that is 93 bytes, the same value
        // the first short carries.
        ByteBuffer msg = ByteBuffer.allocate(8 + 79 + reply.length).putShort((short) (87 + reply.length)).putShort((short) 61).putInt(0);
        // The body carries 1002 and ME, an id one above textId, and further on textId itself, the
        // broadcast being replied to.
        msg.putInt(1002).putInt(ME).put(new byte[20]).putLong(textId + 1).put((byte) 0).putInt(0).put((byte) 0).put((byte) 0).put((byte) 0)
                .put((byte) 2).putLong(textId).put((byte) 1).put((byte) 1).putInt(0).putShort((short) (10 + reply.length)).putInt(0).putInt(0)
                .put(new byte[10]).put(reply);
        // Sent over a separate client connection, logged in as another account, on the port the
        // service uses.
        new RawImClient(9003, "lisi", "ls123456").send(msg.array());
        await(() -> shown.get(0).getReplyCount() == 1);
        // its receivers open as a department tree: the reply counts in the group and in 技术部, 市场部 lists who has not replied
        list.getAdapter().getView(0, null, list).findViewById(R.id.reciver_div).performClick();
        // Clicking the receivers area of a freshly built row starts the reply list screen, which
        // is then built from that intent.
        ListView tree = (ListView) Robolectric.buildActivity(BroadcastReplyListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get().findViewById(R.id.lvreplyview);
        // At first only the group's top row is listed.
        await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1);
        // Row 0 is expanded first, then row 1 of the grown list, giving the rows compared below.
        shadowOf(tree).performItemClick(0);
        shadowOf(tree).performItemClick(1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            rows.add(((TextView) row.findViewById(R.id.reply_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.reply_item_count)).getText());
        }
        // In the expected text, expanded nodes carry -, collapsed ones +, and a node's member rows
        // follow it.
        assertEquals("[- 示例集团 1条回复, - 市场部 未回复, 王五 未回复, 赵六 未回复, + 技术部 1条回复]", rows.toString());
        // stored: the screen opened again shows both as sent
        controller.destroy();
        List<BroadcastContentModel> stored = BroadcastDAO.getInstance().getBroadcastContentList(shown.get(0).getChatid(), ME);
        assertEquals(4, stored.size());
        assertTrue(stored.stream().allMatch(m -> m.getSendFlag() == 0));
    }

    /** Mail and approval notices from the IM server are stored and listed each by its own adapter, and read. */
    @Test
    public void mailAndApprovalNoticesAreListed() throws Exception {
        // Notice types 101 and 104 are sent to ME; each counts as one new broadcast in the chat
        // store.
        assertTrue(server.notice(101, ME, 8101L, "新邮件：季度报表", "财务部发来季度报表"));
        assertTrue(server.notice(104, ME, 8104L, "待审批：差旅报销", "李四提交了差旅报销"));
        await(() -> ChatDAO.getInstance().getNewBroadcastCount(ME) == 2);

        // Each type opens its own list screen; 101 must get the mail adapter and 104 the approval
        // adapter.
        for (int apptype : new int[]{101, 104}) {
            OpenNoticeListActivity notices = Robolectric.buildActivity(OpenNoticeListActivity.class,
                    new Intent().putExtra("apptype", apptype)).setup().get();
            ListView list = (ListView) notices.findViewById(R.id.lvBroadcast);
            // The count includes the list's header, so a single notice gives more than one row.
            await(() -> list.getAdapter().getCount() > 1);
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(apptype == 101 ? NoticeMailDetailListAdapter.class : NoticeDbspDetailListAdapter.class, adapter.getClass());
            assertEquals(1, adapter.getCount());
            assertEquals(apptype == 101 ? "新邮件：季度报表" : "待审批：差旅报销", ((Broadcast) adapter.getItem(0)).Title);
        }
        // Opening both lists marks the notices read, so the new count drops from 2 to 0.
        assertEquals(0, ChatDAO.getInstance().getNewBroadcastCount(ME));
    }

    /** A finger drawn up the approval notice list just as its page arrives moves the list, which shows the page's row. */
    @Test
    public void approvalNoticeListTakesAFingerAsItsPageArrives() throws Exception {
        assertTrue(server.notice(104, ME, 8104L, "待审批：差旅报销", "李四提交了差旅报销"));
        await(() -> ChatDAO.getInstance().getNewBroadcastCount(ME) == 1);
        // AsyncTask bodies are queued here instead of running, so the page is read only when the
        // test runs them.
        List<Runnable> reads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        ListView list = (ListView) Robolectric.buildActivity(OpenNoticeListActivity.class,
                new Intent().putExtra("apptype", 104)).setup().get().findViewById(R.id.lvBroadcast);
        StartDriver.assertShown(list);
        // Center of the list in window coordinates, used for every event of the gesture.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down while the list still has no page.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the page is read from the store and handed to the list, and the finger moves before the next frame
        reads.forEach(Runnable::run);
        // Runs queued main-looper tasks one at a time until the header and the notice row are in,
        // so the move below is handled before further queued work.
        while (list.getAdapter().getCount() < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Drags 100 px up over 100 ms and lifts; the list must still be shown, with the notice in
        // its first child.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 100, 0));
        StartDriver.assertShown(list);
        assertEquals("待审批：差旅报销", ((TextView) list.getChildAt(0).findViewById(R.id.tvSendName)).getText().toString());
    }

    /** A schedule published from the list reaches the IM server and is stored; its creator deletes it from the detail. */
    @Test
    public void scheduleIsPublishedAndDeleted() throws Exception {
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        // The title bar's function button opens the publish screen from the list; on the publish
        // screen the same id submits.
        list.findViewById(R.id.function_text_button).performClick();
        PublishScheduleActivity publish = Robolectric.buildActivity(PublishScheduleActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.schedule_publish_title)).setText("季度总结会");
        publish.findViewById(R.id.function_text_button).performClick();
        await(publish::isFinishing);
        // The id is read from the private field of the publish screen.
        String id = ReflectionHelpers.getField(publish, "scheduleId");
        assertEquals("季度总结会", server.scheduleTitle(id));
        assertEquals("季度总结会", ScheduleDAO.getInstance().queryScheduleByID(id, ME).getTitle());
        // its reminder is set for the alarm receiver
        AlarmManager alarms = (AlarmManager) ECloudApp.i().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm carries a PendingIntent whose saved intent names this schedule.
        assertEquals(id, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("schedule_id"));

        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent().putExtra("schedule_id", id)).setup().get();
        detail.findViewById(R.id.schedule_detail_delete).performClick();
        await(detail::isFinishing);
        // After deletion, neither the server nor the store knows the id.
        assertEquals(null, server.scheduleTitle(id));
        assertEquals(null, ScheduleDAO.getInstance().queryScheduleByID(id, ME));
    }

    /** A schedule that another user publishes with me as a member is stored with its members and shown unread. */
    @Test
    public void receivedScheduleIsStored() throws Exception {
        // Organization data must be loaded first so the creator, 1002, resolves to a name.
        await(() -> "李四".equals(OrganizationDAO.getInstance().getEmployeeName(1002)));
        // Start time in epoch seconds, two hours ahead; the end is one hour after the start.
        int start = (int) (System.currentTimeMillis() / 1000) + 7200;
        server.publishSchedule(1002, "S1002001", "项目启动会", start, start + 3600, 2, 1002, ME);
        // stored with its two members (saved after the schedule)
        await(() -> ScheduleDAO.getInstance().getScheduleUnreadCount(ME) == 1 && ScheduleDAO.getInstance().getMemberid("S1002001").length == 2);
        assertEquals("李四", ScheduleDAO.getInstance().queryScheduleByID("S1002001", ME).getCreatorName());
    }

    /** My signature edited on my profile reaches the IM server and is saved; a picked photo, cropped, is my avatar at the file service. */
    @Test
    public void profileSignAndCroppedAvatarAreSaved() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_edit_sign_lable_layout).performClick();
        ((EditText) ReflectionHelpers.getField(info, "signEdit")).setText("认真做事");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store update is awaited before the server's profile field 8 for ME is compared.
        await(() -> "认真做事".equals(OrganizationDAO.getInstance().getEmployee(ME).getSign()));
        assertEquals("认真做事", server.profile(ME, 8));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        info.findViewById(R.id.user_logo_edit_div).performClick();
        // The first option of the photo dialog's list starts a picker, which is answered with the
        // temp file's URI.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
        shadowOf(options).performItemClick(0);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "photo".getBytes("UTF-8"));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names the file it expects to be written.
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(square.getPath())) {
            // A real 320 by 320 JPEG is written at that path so the app finds a decodable image
            // when the crop result arrives.
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Profile field 15 of ME at the server is awaited; then the avatar is fetched back.
        await(() -> server.profile(ME, 15) != null);
        assertTrue(new AlbumDownLoad(ECloudApp.i()).download(ME, ME, 1));
    }

    /** With a newer version at the master, About opens Upgrade, which shows the notes; the service downloads the package and opens the installer. */
    @Test
    public void aboutOpensUpgradeWhichDownloads() throws Exception {
        ECloudApp app = ECloudApp.i();
        // The running service and server are shut down so the new server can take ports 9002 and
        // 9003.
        service.exitApp();
        server.stop();
        File data = File.createTempFile("im-server", ".txt");
        // A copy of the server data with the version line raised; the stubs file itself is not
        // changed.
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/im-server.txt").toPath()), "UTF-8")
                .replace("version|2.4.1|2.0.0", "version|2.05.00|2.0.0").getBytes("UTF-8"));
        server = new ImServer(data, 9002, 9003);
        server.start();
        // Clearing the static field makes getInstance build a new manager, so the new login runs
        // from scratch.
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        // An activity that is only created, not set up, serves as the manager's activity.
        IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).get());
        IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
        // The upgrade flag is set once the login sees the newer version.
        await(app::isHasUpgrade);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.update_layout).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        TextView notes = (TextView) upgrade.findViewById(R.id.upgrade_msg_text);
        await(() -> notes.getText().toString().contains("修复已知问题"));

        upgrade.findViewById(R.id.upgrade_btn).performClick();
        // Drains recorded service starts up to the download action, which is then delivered to the
        // service by hand.
        Intent download = started("com.evlenor.ecloud.im.downloadapp");
        service.onStartCommand(download, 0, 1);
        // The download ends by starting an activity on the application, and that intent is checked
        // next.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(Files.readAllBytes(new File("stubs/im-packages/ecloud.apk").toPath()),
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    /** After a reboot the receiver registered for boot starts the IM service again, in the foreground, once it has run before. */
    @Test
    public void bootRestartsTheService() {
        ECloudApp app = ECloudApp.i();
        // The boot broadcast reaches its receiver when the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = started("com.evlenor.ecloud.communication.FOREGROUND");
        service.onStartCommand(start, 0, 1);
        assertTrue(service.isChatBackground());
    }

    /** An ecloud://im link opens the scheme screen the manifest registers, which closes on a path it does not know. */
    @Test
    public void schemeLinkIsReceived() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ecloud://im/meeting?target=lisi"))
                .setClass(ECloudApp.i(), SchemeReceiverActivity.class);
        // The manifest must mark the scheme screen exported, or links from other apps could not
        // reach it.
        assertTrue(ECloudApp.i().getPackageManager().getActivityInfo(link.getComponent(), 0).exported);

        // A stored login name and password are set before the screen starts.
        ECloudApp.i().getLoginInfo().setLoginName("zhangsan");
        ECloudApp.i().getLoginInfo().setLoginPassword("zs123456");
        assertTrue(Robolectric.buildActivity(SchemeReceiverActivity.class, link).setup().get().isFinishing());
    }

    /** A text to 150 receivers goes out in two batches, and both are queued. */
    @Test
    public void broadcastToTwoBatchesQueuesBoth() throws Exception {
        StringBuilder users = new StringBuilder();
        // Builds ids 2001 through 2150, 150 ids joined by commas, with none before the first.
        for (int id = 2001; id <= 2150; id++) {
            users.append(id == 2001 ? "" : ",").append(id);
        }
        Intent open = new Intent(ECloudApp.i(), BroadcastChatActivity.class)
                .putExtra("data", "{\"count\":150,\"member\":{\"deptid\":[],\"userid\":[" + users + "],\"rank\":[]}}");
        BroadcastChatActivity chat = Robolectric.buildActivity(BroadcastChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("周五下午全员大会");
        chat.findViewById(R.id.send_button).performClick();
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        await(() -> list.getAdapter().getCount() == 1);
        String broadcastId = ((BroadcastContentModel) list.getAdapter().getItem(0)).getBroadcast_id();
        try (android.database.Cursor queued = com.evlenor.ecloud.store.DatabaseHelper.getInstance(ECloudApp.i())
                .getReadableDatabase(com.evlenor.ecloud.store.DatabaseHelper.DB_KEY)
                .rawQuery("select content from im_broadcast_send_queue where broadcast_id=?", new String[]{broadcastId})) {
            // Two queued rows for one broadcast id show the receivers were sent in two batches.
            assertEquals(2, queued.getCount());
        }
    }

    /** «按住 说话»: a hold slid up is dropped, and the next hold, released where it was pressed, is sent. */
    @Test
    public void aVoiceHeldAfterACancelledOneIsSent() throws Exception {
        Intent open = new Intent(ECloudApp.i(), BroadcastChatActivity.class)
                .putExtra("data", "{\"count\":2,\"member\":{\"deptid\":[120],\"userid\":[1002],\"rank\":[]}}");
        BroadcastChatActivity chat = Robolectric.buildActivity(BroadcastChatActivity.class, open).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Drains recorded service starts, as in the first broadcast test.
        while (shadowOf(ECloudApp.i()).getNextStartedService() != null) {
        }
        assertTrue(StartDriver.tap(chat.findViewById(R.id.iv_chat_type)));
        View talk = chat.findViewById(R.id.chat_talk_layout);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at (10,10), a move to y -100 above the view, and the lift there make the hold that
        // must be dropped.
        chat.onTouch(talk, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        chat.onTouch(talk, android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_MOVE, 10, -100, 0));
        chat.onTouch(talk, android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 10, -100, 0));
        // A 2000 ms hold released in place must be sent, and must be the only row.
        assertTrue(StartDriver.touch(talk, 2000));
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        await(() -> list.getAdapter().getCount() == 1 && ((BroadcastContentModel) list.getAdapter().getItem(0)).getSendFlag() == 0);
        assertTrue(server.broadcast(Long.parseLong(((BroadcastContentModel) list.getAdapter().getItem(0)).getBroadcast_id())).startsWith("2|record"));
    }

    /** A reply from a member of a chosen department, not chosen by name, counts in that department. */
    @Test
    public void aReplyFromAMemberOfAChosenDepartmentIsCounted() throws Exception {
        Intent open = new Intent(ECloudApp.i(), BroadcastChatActivity.class)
                .putExtra("data", "{\"count\":2,\"member\":{\"deptid\":[120],\"userid\":[1002],\"rank\":[]}}");
        BroadcastChatActivity chat = Robolectric.buildActivity(BroadcastChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("周五下午全员大会");
        chat.findViewById(R.id.send_button).performClick();
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        await(() -> list.getAdapter().getCount() == 1 && ((BroadcastContentModel) list.getAdapter().getItem(0)).getSendFlag() == 0);
        long textId = Long.parseLong(((BroadcastContentModel) list.getAdapter().getItem(0)).getBroadcast_id());
        // 王五 of 市场部 replies
        byte[] reply = "收到".getBytes("UTF-8");
        // Same message layout as in the first broadcast test, from 1003 instead of 1002, over a
        // client logged in as that account.
        ByteBuffer msg = ByteBuffer.allocate(8 + 79 + reply.length).putShort((short) (87 + reply.length)).putShort((short) 61).putInt(0);
        msg.putInt(1003).putInt(ME).put(new byte[20]).putLong(textId + 1).put((byte) 0).putInt(0).put((byte) 0).put((byte) 0).put((byte) 0)
                .put((byte) 2).putLong(textId).put((byte) 1).put((byte) 1).putInt(0).putShort((short) (10 + reply.length)).putInt(0).putInt(0)
                .put(new byte[10]).put(reply);
        new RawImClient(9003, "wangwu", "ww123456").send(msg.array());
        await(() -> ((BroadcastContentModel) list.getAdapter().getItem(0)).getReplyCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.reciver_div).performClick();
        ListView tree = (ListView) Robolectric.buildActivity(BroadcastReplyListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get().findViewById(R.id.lvreplyview);
        await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1);
        // Only the top row is expanded, so its departments show collapsed.
        shadowOf(tree).performItemClick(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            rows.add(((TextView) row.findViewById(R.id.reply_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.reply_item_count)).getText());
        }
        // Compared with contains, so other rows and their order do not matter.
        assertTrue(rows.toString(), rows.contains("- 示例集团 1条回复") && rows.contains("+ 市场部 1条回复"));
    }

    /** A stored broadcast's text shows its < and > as typed, and a broadcast of a kind the list does not know still gets a row. */
    @Test
    public void broadcastTextKeepsAngleBracketsAndUnknownKindGetsARow() throws Exception {
        // Types 0 and 5 get ids 9100 and 9105 and times 1000 and 1005; row 0 is expected to be the
        // type 0 text.
        for (int type : new int[]{0, 5}) {
            BroadcastContentModel model = new BroadcastContentModel();
            model.setChatid("b7");
            model.setBroadcast_id(String.valueOf(9100 + type));
            model.setContent("a<b>c");
            model.setContentType(type);
            model.setChattime(1000 + type);
            model.setUserid(ME);
            BroadcastDAO.getInstance().saveBroadcastContent(model);
        }
        BroadcastChatActivity chat = Robolectric.buildActivity(BroadcastChatActivity.class,
                new Intent(ECloudApp.i(), BroadcastChatActivity.class).putExtra("chatid", "b7")).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("a<b>c", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content_tv)).getText().toString());
        // Building the row of the unknown kind must not fail or return null.
        assertNotNull(list.getAdapter().getView(1, null, list));
    }
}
