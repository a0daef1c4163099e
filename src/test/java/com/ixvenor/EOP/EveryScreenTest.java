/*
 * Logs in once, through the splash and login screens, against local servers started by
 * StartDriver. It then opens every activity that the package manager lists for the app, one at a
 * time. Each screen gets the extras that extras() holds for it and the stored records that
 * callerState() saves. open() builds each screen with Robolectric and drives it to visible. It
 * reports a problem when the screen finishes at once, shows no content, or shows a header button
 * that has no click listener or no image. All problems are gathered before a single assertion
 * lists them, so one failing screen does not hide the others.
 */
package com.ixvenor.EOP;

import static com.ixvenor.EOP.StartDriver.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.entities.SerializableObj;
import com.evlenor.ecloud.ec.share.ShareModel;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.multimage.GalleryFolderListActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.im.multimage.PictureFolderItem;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.scancode.camera.CameraManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.activity.SplashActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.sunac.EOP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Every activity of the manifest opens with its layout, logged in, given the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {
    /** Screens that hand on to another screen at once, with no view of their own, by design. */
    private static final Set<String> HAND_ON = Set.of("SplashActivity", "ShortcutActivity", "BrowserActivity",
            "WelcomeActivity", "ContactProxyActivity", "ContactViewActivity");

    /** The extras that the callers give, by activity simple name (or full name where two share one): key, value... */
    private static Map<String, Object[]> extras() {
        // The relative path is resolved against the working directory, so the picture exists only
        // when the test runs from the module folder.
        String picture = new File("src/main/res/drawable/m_boy.png").getAbsolutePath();
        // Every array alternates key and value. open() reads them in pairs, so an array of odd
        // length would throw an index-out-of-range error there.
        Object[] single = {"chatid", "1002", "chattype", 0, "subject", "李四"};
        Object[] image = {"type", "file", "source", picture, "_id", 1, "chat_id", "1002"};
        ChatContentModel content = new ChatContentModel();
        content.setChatid("1002");
        content.setContent("你好，这是一条很长的消息");
        ShareModel share = new ShareModel();
        share.setText("分享的内容");
        share.setImageUrl("");
        BDOActivity bdo = new BDOActivity();
        bdo.setId("1");
        PushSettingMo push = new PushSettingMo();
        push.setAppKey("eoop-im-appkey");
        MessageBean message = new MessageBean();
        message.setFriendId("1002");
        message.setContent("你好");
        // Keys are simple names, except the two ChatActivity classes, which share a simple name
        // and are keyed by full name. open() looks up the full name first.
        Map<String, Object[]> m = new HashMap<>();
        m.put("MoreWorkTableActivity", new Object[] {"name", "常用应用", "unReadNums", new SerializableObj()});
        // open() casts every value to Serializable, so a value of any other type fails with a
        // ClassCastException when that screen is opened.
        m.put("H5ImageViewActivity", new Object[] {"H5TIMGPATHS", new ArrayList<>(List.of(picture)),
                "H5ImageViewActivityCURRENT", picture});
        m.put("SinaWeiboShareActivity", new Object[] {"shareModel", share});
        m.put("ShareMomentRangeAcitvity", new Object[] {"rangedata", new ArrayList<>(List.of("公开", "仅自己可见")),
                "defaultNAME", "公开"});
        m.put("PlatInfoActivity", new Object[] {"chatid", "20001", "subject", "集团新闻", "plattype", 6});
        // The same array serves four platform screens; open() only reads it, never changes it.
        Object[] platform = {"pid", 20001, "subject", "集团新闻", "title", "集团新闻", "url", "http://im.corp.example:8091/news/2"};
        m.put("PlatformChatActivity", platform);
        m.put("ServiceCodeInfo", platform);
        m.put("ReadAllContextActivity", platform);
        m.put("NewsViewActivity", platform);
        m.put("ImageViewActivity", image);
        m.put("ImageViewPageActivity", image);
        m.put("ShowBigContentActivity", new Object[] {"chattype", 0, "content_model", content});
        m.put("LocationResultActivity", new Object[] {"latitude", "39.9", "longitude", "116.4", "address", "北京"});
        m.put("LocationSearchActivity", new Object[] {"latitude", "39.9", "longitude", "116.4"});
        m.put("com.evlenor.ecloud.im.activity.ChatActivity", single);
        m.put("ChatInfoActivity", single);
        m.put("ChatReplyActivity", single);
        m.put("ChatContentRecordActivity", single);
        m.put("GalleryPictureSelectorActivity", new Object[] {"chatid", "1002", "contentType", 1});
        m.put("GalleryFolderListActivity", new Object[] {"folderName", "Camera"});
        m.put("PlatformGroupActivity", new Object[] {"pid", "20001"});
        // broadcastid goes in as a Long. reciver is JSON text holding rank, deptid and userid
        // arrays.
        m.put("BroadcastReplyListActivity", new Object[] {"chatid", "1002", "broadcastid", 1L,
                "reciver", "{\"member\":{\"rank\":[],\"deptid\":[110],\"userid\":[1002]}}"});
        m.put("ChatReaderActivity", new Object[] {"chatid", "1002", "msgid", "1", "_id", 1});
        m.put("ChatReceiverListActivity", new Object[] {"chatid", "1002", "msgid", "1", "_id", 1, "chattype", 0});
        m.put("ChatUpdataActivity", new Object[] {"groupid", "g100", "subject", "项目群"});
        m.put("HistoryMessageActivity", single);
        m.put("ThirdNotificationInfoActivity", single);
        m.put("PublicDetailActivity", single);
        m.put("ChatMemberSearchActivity", new Object[] {"chatid", "g100", "chattype", 1, "subject", "聊天成员",
                "allmember", true, "membersize", 3});
        m.put("GroupManagerChooseActivity", new Object[] {"chatId", "g100", "chatType", 1});
        // paths is passed as JSON array text around the one picture path, not as a list.
        m.put("PictureFolderPreviewActivity", new Object[] {"folder", "drawable", "paths", "[\"" + picture + "\"]"});
        m.put("VideoPlayerActivity", new Object[] {"videosrcpath", picture});
        m.put("ContactViewActivity", new Object[] {"userid", 1002});
        m.put("AlbumViewActivity", new Object[] {"contactid", 1002, "contactname", "李四"});
        m.put("QrCodeActivity", new Object[] {"group_name", "项目群", "expire_day", "7", "content", "g100"});
        m.put("QrCodeConfirmAddActivity", new Object[] {"group_id", "g100", "group_name", "项目群", "qrcode_id", "q1"});
        m.put("BDOActivitiesDetailActivity", new Object[] {"bdoActivity", bdo});
        m.put("BDOEditWifiMacActivity", new Object[] {"bdoActivity", bdo});
        m.put("PushSettingActivity", new Object[] {"PushSettingMo", push});
        m.put("CameraActivity", new Object[] {"delayTime", 5});
        m.put("NetChatSearchResultActivity", new Object[] {"title", "李四", "message", message});
        ChatModel chat = new ChatModel();
        chat.setChatid("1002");
        chat.setSubject("李四");
        chat.setContent("你好");
        // The same ChatModel is added twice, so the result screen gets two rows.
        m.put("SearchResultListActivity", new Object[] {"models", new ArrayList<>(List.of(chat, chat)), "key", "你好"});
        m.put("com.briroza.platform.im.module.single.activity.ChatActivity", new Object[] {"userId", "1002"});
        m.put("ClipImageActivity", new Object[] {"takePicturePath", picture});
        // s1 is the id of the schedule that callerState saves, so the detail screen and
        // CreatGroupDialog can find it.
        m.put("ScheduleDetailActivity", new Object[] {"schedule_id", "s1"});
        m.put("CreatGroupDialog", new Object[] {"schedule_id", "s1"});
        m.put("ChatCollectionDetailsActivity", new Object[] {"id", 1, "number", 0});
        m.put("PicturePreviewActivity", new Object[] {"index", 0, "imageSize", 1024L});
        return m;
    }

    /** What the callers of the schedule, favourite, picture and news screens have: a schedule, a favourite, a picture list, an account. */
    private static void callerState(String picture) {
        // These records are saved before any screen opens, so screens given an id find them:
        // schedule s1, favourite 1 and platform pid 20001.
        ScheduleModel schedule = new ScheduleModel();
        schedule.setScheduleId("s1");
        schedule.setTitle("部门例会");
        schedule.setChatid("g100");
        schedule.setCreatorId(1001);
        schedule.setSelfId(1001);
        // The times are in seconds, from one hour ahead to two hours ahead. For example, at
        // 1,700,000,000 s the schedule runs from 1,700,003,600 to 1,700,007,200, so it lies in the
        // future.
        schedule.setStarttime(System.currentTimeMillis() / 1000 + 3600);
        schedule.setEndtime(System.currentTimeMillis() / 1000 + 7200);
        ScheduleDAO.getInstance().saveSchedule(schedule);
        ChatFavoriteModel favorite = new ChatFavoriteModel();
        favorite.setId(1);
        favorite.setMsg_id(1);
        favorite.setSerder(1002);
        favorite.setMessage("收藏的消息");
        favorite.setSendtime("1700000000");
        favorite.setUpdatetype(1);
        // The favourite's id 1 is the id passed to ChatCollectionDetailsActivity. It is saved
        // under 1001, the same id the schedule uses for creator and self.
        ChatDAO.getInstance().saveSyncCollectionContent(favorite, 1001);
        PictureFolderItem item = new PictureFolderItem();
        item.setFilePath(picture);
        // This is a static list on GalleryFolderListActivity, so the item stays there for every
        // later screen in the same process; nothing here removes it.
        GalleryFolderListActivity.saveListData.add(item);
        com.evlenor.ecloud.ec.model.Platform account = new com.evlenor.ecloud.ec.model.Platform();
        account.setPid(20001);
        account.setCode("20001");
        account.setTitle("集团新闻");
        // Pid 20001 matches the pid and chatid extras given to the platform screens.
        com.evlenor.ecloud.store.PlatFormDao.getInstance().savePlatform(1001, new ArrayList<>(List.of(account)));
    }

    /**
     * Filled at the start of the test and read by the static open(); it is null until then.
     */
    private static Map<String, Object[]> EXTRAS;

    @Test
    public void everyRegisteredScreenOpens() throws Exception {
        EXTRAS = extras();
        String picture = new File("src/main/res/drawable/m_boy.png").getAbsolutePath();
        // Points the camera manager's image property at the same picture file before any screen
        // opens.
        System.setProperty(CameraManager.IMAGE_PROPERTY, picture);
        StartDriver driver = new StartDriver();
        // true also starts the IM servers, which the test needs because it waits for the IM login.
        driver.startServers(true);
        try {
            int[] imLogin = {-1};
            // The receiver keeps the code of the latest IM login broadcast. -1 means none has
            // arrived, and the wait below passes only on 0.
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    imLogin[0] = intent.getIntExtra("code", -1);
                }
            }, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
            // Permissions, the bindable CommunicationService and the preferences (tour off,
            // originalversion 241, the server host) are set before the splash launches, because
            // launch runs its lifecycle at once.
            grantPermissions();
            bindable(CommunicationService.class);
            MFSPHelper.setBoolean("isshowtour", false);
            MFSPHelper.setInteger("originalversion", 241);
            MFSPHelper.setString("ip", "eop.corp.example:8070");
            CommConstants.initUrl("eop.corp.example:8070");
            launch(SplashActivity.class);
            // next waits up to 10 s for the screen that the splash starts, which is taken as the
            // login screen; the test then fills in its two fields and clicks login.
            Activity login = next(10000);
            type(login, R.id.et_username, "zhangsan");
            type(login, R.id.et_password, "zs123456");
            click(login, R.id.btn_login);
            // The next screen must be MainActivity within 15 s. After that, the IM login code must
            // reach 0 within 60 s, or the test fails with the message IM login.
            assertTrue(next(15000) instanceof MainActivity);
            assertTrue("IM login", waitFor(() -> imLogin[0] == 0, 60000));

            // Saved after the IM login has succeeded and before any screen is opened.
            callerState(picture);
            List<String> failed = new ArrayList<>();
            // Every activity declared for the app's package is listed, including screens that the
            // main screen never reaches.
            ActivityInfo[] activities = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                // The simple name is the part after the last dot:
                // com.ixvenor.EOP.activity.MainActivity gives MainActivity. It is used for HAND_ON
                // and as the fallback key into the extras.
                String name = info.name.substring(info.name.lastIndexOf('.') + 1);
                String problem;
                try {
                    problem = open(info.name, name);
                } catch (Throwable t) {
                    // Walks to the innermost cause, so the report names the real error rather than
                    // its wrappers. It is followed by the first stack frame, or by nothing when
                    // the trace is empty.
                    Throwable cause = t;
                    while (cause.getCause() != null) cause = cause.getCause();
                    problem = cause + " at " + (cause.getStackTrace().length > 0 ? cause.getStackTrace()[0] : "");
                }
                // An empty string means the screen passed, which matches what open() returns on
                // success.
                if (!problem.isEmpty()) failed.add(info.name + ": " + problem);
            }
            // For example, 120 activities with 3 failures prints 117 of 120 screens open.
            System.out.println((activities.length - failed.size()) + " of " + activities.length + " screens open");
            // Fails once, with every failure on its own line.
            assertTrue(String.join("\n", failed), failed.isEmpty());
        } finally {
            // Runs even when the login or a screen throws, so the IM session is logged out and the
            // servers stop before the next test.
            driver.stopServers();
        }
    }

    /** Opens the screen; "" when it shows its main view, else what is wrong. */
    @SuppressWarnings("unchecked")
    private static String open(String className, String name) throws Exception {
        Intent intent = new Intent().setClassName(app(), className);
        // Looks up the full class name first, then the simple name, and falls back to no extras.
        Object[] extras = EXTRAS.getOrDefault(className, EXTRAS.getOrDefault(name, new Object[0]));
        Bundle bundle = new Bundle();
        // The key is at each even index and its value follows. For example, {"delayTime", 5} puts
        // Integer 5 under delayTime.
        for (int i = 0; i < extras.length; i += 2) bundle.putSerializable((String) extras[i], (Serializable) extras[i + 1]);
        intent.putExtras(bundle);
        // create() runs only onCreate, so a screen that finishes there can be seen before the rest
        // of the lifecycle runs.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), intent).create();
        // as on a device, a screen that finishes in onCreate is not started
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        // Lets queued main-looper work and any started services run for about 150 ms before the
        // views are checked.
        run(150);
        Activity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Hand-on screens pass whatever they show. Any other screen is checked first for
        // finishing, then for a missing or empty content view.
        String problem = HAND_ON.contains(name) ? ""
                : activity.isFinishing() ? "finishes at once"
                : content == null || content.getChildCount() == 0 ? "shows no view" : "";
        // a header button shows only where the screen's code wires it
        for (int id : new int[] {R.id.btn_back, R.id.function_button, R.id.tv_common_top_right}) {
            View button = activity.findViewById(id);
            if (problem.isEmpty() && button != null && button.isShown() && !button.hasOnClickListeners()) problem = "shows a button that does nothing";
            if (problem.isEmpty() && id == R.id.function_button && button != null && button.isShown()
                    && ((ImageView) button).getDrawable() == null) problem = "shows a blank button";
        }
        // Failures while closing are printed and never change the result, so the returned problem
        // comes only from opening. Screens that are already destroyed are skipped.
        try {
            // closing the main screen ends the IM session: it stays open, as on a device
            if (!activity.isDestroyed() && !(activity instanceof MainActivity)) controller.pause().stop().destroy();
            run(50);
        } catch (RuntimeException e) {
            // Robolectric calls onServiceDisconnected on unbind, which a device does not
            System.out.println(name + " on close: " + e);
        }
        return problem;
    }
}
