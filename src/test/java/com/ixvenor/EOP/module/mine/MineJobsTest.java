/*
 * Drives the screens of the main screen's "mine" tab against the HTTP server from ShellSession.
 * openFromMine logs in, builds the main screen and taps the tab and a row; it then builds the
 * activity that tap started. next() builds later screens the same way, tapDialog and find press an
 * item of the latest dialog by its text, and marks reads each password rule's pass or fail mark.
 * Tests that change lisi's password or the app language set them back before they end, since other
 * tests log in with the first passwords.
 */
package com.ixvenor.EOP.module.mine;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.helper.MFHelper;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.mine.activity.IniModifyPasswordActivity;
import com.ixvenor.EOP.module.mine.activity.PushSettingActivity;
import com.ixvenor.EOP.module.mine.activity.PushSettingList2Activity;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.eop.EopHttpServer;

/** The "mine" tab: my detail, password, push settings, help, settings. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Set once before the first test; modules() shows what the screens sent, such as feedback,
     * files and notice settings.
     */
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    /** Logs in, shows the main screen's "mine" tab and taps the row. */
    private static Activity openFromMine(String login, String password, int row) throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), login, password);
        ShellSession.loadOrgDb();
        // as the splash screen does
        BaseApplication.initImageLoader(RuntimeEnvironment.getApplication());
        StartDriver.bindable(CommunicationService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // StartDriver.tap on the tab, then on the row inside the tab's content.
        StartDriver.tap(main.findViewById(R.id.tab_mine));
        StartDriver.tap(main.findViewById(row));
        // The row's tap started the screen that next() now builds.
        return next();
    }

    /** Creates the activity the app started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next() throws Exception {
        // Takes the most recently started intent; when nothing was started it is null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component name, so any screen can be built this way,
        // but an intent without a component cannot.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps the item or button of the open dialog that shows the text. */
    private static void tapDialog(String text) {
        // The search starts at the dialog window's decor view; when nothing matches, nothing is
        // pressed and no error is raised.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // A list is matched by its adapter items, which must equal the String itself, and its
        // child rows are not searched.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(list.getAdapter().getItem(i))) {
                    return list.performItemClick(null, i, i);
                }
            }
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Buttons are TextViews too, so this also presses dialog buttons by their label.
            return view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search; the first match stops it.
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rules' marks: f for failed (red), s for passed. */
    private static String marks(Activity modify, int[] rules) {
        StringBuilder marks = new StringBuilder();
        for (int rule : rules) {
            // Index 0 is the left compound drawable, which must be a GradientDrawable for the
            // cast.
            Drawable mark = ((TextView) modify.findViewById(rule)).getCompoundDrawables()[0];
            // Only the red colour counts as failed, and any other colour gives s. Nine rules give
            // nine letters, letter i standing for rule i + 1.
            marks.append(((GradientDrawable) mark).getColor().getDefaultColor() == 0xFFE53935 ? 'f' : 's');
        }
        return marks.toString();
    }

    @Test
    public void myDetailSavesTheRemarkAndTheClippedAvatar() throws Exception {
        Activity detail = openFromMine("zhangsan", "zs123456", R.id.rl_my_detail);
        // The top-right button switches the detail into edit mode; after saving it reads 编辑 again,
        // as the last check shows.
        detail.findViewById(R.id.tv_common_top_right).performClick();
        // The edit icon opens the remark editor.
        detail.findViewById(R.id.iv_edit).performClick();
        Activity remark = next();
        StartDriver.assertShown(remark.findViewById(R.id.common_top_left));
        ((EditText) remark.findViewById(R.id.et_remark)).setText("负责移动端与发布");
        remark.findViewById(R.id.rl_save).performClick();
        // The editor's result is passed back by hand, with a request intent naming the editor,
        // because Robolectric does not link the two screens.
        shadowOf(detail).receiveResult(new Intent(detail, remark.getClass()), shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());

        // album -> clip -> upload
        File picture = new File(detail.getCacheDir(), "album.jpg");
        // A real 120 x 80 JPEG in the cache directory stands as the picture the album returns.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Storage permission is granted, so choosing the album goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.ll_avatar).performClick();
        // Picks the album entry of the avatar dialog.
        tapDialog("相册");
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The picker answers with the file's URI.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The detail then starts the clip screen for a result; that intent is used both to build
        // the clip screen and to return its result.
        Intent clipIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity clip = Robolectric.buildActivity(com.briroza.platform.sc.module.zone.activity.ClipImageActivity.class, clipIntent).setup().get();
        // Confirming the clip finishes the clip screen with the clipped image.
        clip.findViewById(R.id.tv_common_top_right).performClick();
        shadowOf(detail).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // the upload at the stand-in, and its answer taken by the screen (it closes the uploading dialog)
        waitFor(() -> !server.modules().files().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());

        // Saves the edited detail.
        detail.findViewById(R.id.tv_common_top_right).performClick();
        // The stored avatar value starts with upload_ once the save has gone through.
        waitFor(() -> MFSPHelper.getString("avatar").startsWith("upload_"));
        // The remark is kept in the login's user info.
        assertEquals("负责移动端与发布", CommConstants.loginConfig.getmUserInfo().getSelfRemark());
        assertEquals("编辑", ((TextView) detail.findViewById(R.id.tv_common_top_right)).getText().toString());
        ShellSession.goesBack(detail, R.id.common_top_left);
    }

    @Test
    public void myDetailTakesAnInterruptedPermissionRequest() throws Exception {
        Activity detail = openFromMine("zhangsan", "zs123456", R.id.rl_my_detail);
        detail.findViewById(R.id.ll_avatar).performClick();
        tapDialog("相册");
        // the request is cancelled: no results
        detail.onRequestPermissionsResult(124, new String[0], new int[0]);
        assertEquals("相册权限未开启,请到“权限管理”打开", ShadowToast.getTextOfLatestToast());
        ShellSession.goesBack(detail, R.id.common_top_left);
    }

    @Test
    public void passwordChangesKeepTheirRules() throws Exception {
        // lisi's password is changed here and set back to ls123456 before the test ends.
        Activity setting = openFromMine("lisi", "ls123456", R.id.ll_setting);
        StartDriver.tap(setting.findViewById(R.id.ll_modify_password));
        Activity modify = next();
        int[] rules = {R.id.tv_hint_1, R.id.tv_hint_2, R.id.tv_hint_3, R.id.tv_hint_4, R.id.tv_hint_5, R.id.tv_hint_6,
                R.id.tv_hint_7, R.id.tv_hint_8, R.id.tv_hint_9};
        // All nine rule hints are on screen before anything is typed.
        for (int rule : rules) StartDriver.assertShown(modify.findViewById(rule));
        assertTrue(StartDriver.screen(modify), StartDriver.screen(modify).contains("[请输入原密码] [请输入新密码] [请再次输入新密码] «首位必须为字母» «不少于 8 位»"));
        // «abc» is too short and has no capital and no digit: rules 2, 4 and 5 are marked failed (red), the others passed
        StartDriver.type(modify, R.id.new_password, "abc");
        // Letter i of the marks stands for rule i + 1.
        assertEquals("sfsffssss", marks(modify, rules));
        // a Chinese character is counted as any other: every rule passes
        StartDriver.type(modify, R.id.new_password, "Spring密码2026");
        assertEquals("sssssssss", marks(modify, rules));
        StartDriver.type(modify, R.id.old_password, "ls123456");
        // lisi12345 has no capital, so a rule fails and the save is refused with the no-pass
        // toast.
        StartDriver.type(modify, R.id.new_password, "lisi12345");
        StartDriver.type(modify, R.id.confirm_password, "lisi12345");
        StartDriver.tap(modify.findViewById(R.id.tv_common_top_right));
        assertEquals(modify.getString(R.string.password_modify_no_pass), ShadowToast.getTextOfLatestToast());
        // A valid new password with a different confirmation is refused with the mismatch toast.
        StartDriver.type(modify, R.id.new_password, "Spring2026x");
        StartDriver.type(modify, R.id.confirm_password, "Spring2026y");
        StartDriver.tap(modify.findViewById(R.id.tv_common_top_right));
        assertEquals(modify.getString(R.string.password_different), ShadowToast.getTextOfLatestToast());

        StartDriver.type(modify, R.id.confirm_password, "Spring2026x");
        StartDriver.tap(modify.findViewById(R.id.tv_common_top_right));
        // The third attempt passes every check; once the screen closes, the new password is in the
        // preferences.
        waitFor(modify::isFinishing);
        assertEquals("Spring2026x", MFSPHelper.getString("password"));
        // the next login's IM login takes the new password: the IM side asks the EOP side
        StartDriver driver = new StartDriver();
        // StartDriver's servers are started for the IM login and are always stopped in the finally
        // block.
        driver.startServers(true);
        try {
            // A one-slot array lets the receiver write the login code; -1 means none has been
            // received yet.
            int[] imLogin = {-1};
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without a code extra also reads as -1.
                    imLogin[0] = intent.getIntExtra("code", -1);
                }
            }, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
            ShellSession.login(RuntimeEnvironment.getApplication(), "lisi", "Spring2026x");
            // Waits up to 60000 ms for code 0, the successful IM login; the failure message shows
            // the last code seen.
            assertTrue("IM login " + imLogin[0], StartDriver.waitFor(() -> imLogin[0] == 0, 60000));
        } finally {
            driver.stopServers();
        }

        // the forced first change: 6 to 12 characters, none three times
        IniModifyPasswordActivity ini = Robolectric.buildActivity(IniModifyPasswordActivity.class).setup().get();
        assertTrue(StartDriver.screen(ini), StartDriver.screen(ini).contains("[请输入原密码] [请输入新密码] [请再次输入新密码] «确定»"));
        ((EditText) ini.findViewById(R.id.old_password)).setText("Spring2026x");
        ((EditText) ini.findViewById(R.id.new_password)).setText("Abc111def");
        ((EditText) ini.findViewById(R.id.confirm_password)).setText("Abc111def");
        StartDriver.assertShown(ini.findViewById(R.id.btn_confirm_modify));
        // The first attempt opens a dialog instead of closing the screen. Pressing its confirm
        // button leaves the screen open, and the old password field still holds Spring2026x for
        // the second attempt.
        StartDriver.tap(ini.findViewById(R.id.btn_confirm_modify));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapDialog(ini.getString(R.string.confirm));
        // back to the first password, which the other tests use
        ((EditText) ini.findViewById(R.id.new_password)).setText("ls123456");
        ((EditText) ini.findViewById(R.id.confirm_password)).setText("ls123456");
        StartDriver.tap(ini.findViewById(R.id.btn_confirm_modify));
        waitFor(ini::isFinishing);
        assertEquals("ls123456", MFSPHelper.getString("password"));

        // Language 1 gives the English texts checked below. Language 0 is set back before the
        // assertions, so a failing check does not leave English on for later tests.
        StartDriver.language(1);
        // The settings screen from earlier is still alive and opens the password screen again.
        StartDriver.tap(setting.findViewById(R.id.ll_modify_password));
        String english = StartDriver.screen(next());
        // launch builds the forced-change screen directly.
        String iniEnglish = StartDriver.screen(StartDriver.launch(IniModifyPasswordActivity.class));
        StartDriver.language(0);
        assertTrue(english, english.contains("[Current password] [New password] [Enter the new password again] «Must start with a letter» «At least 8 characters»"));
        assertTrue(iniEnglish, iniEnglish.contains("[Current password] [New password] [Enter the new password again]"));
    }

    @Test
    public void pushSwitchesReachTheServerAndTheIm() throws Exception {
        Activity list = openFromMine("zhangsan", "zs123456", R.id.ll_notification);
        ListView modules = list.findViewById(R.id.lv_module);
        // Three modules once the server's list has arrived; row 0 is the IM, row 1 is BPM and row
        // 2 is another module in this data.
        waitFor(() -> modules.getAdapter().getCount() == 3);
        StartDriver.assertShown(modules);
        // the BPM row's switch
        CheckBox bpm = modules.getChildAt(1).findViewById(R.id.cb_notify_master);
        // Online status is set true before the tap, so the check after it shows that the BPM
        // switch left it alone.
        IMManager.getInstance().setOnlineStatus(true);
        assertTrue(StartDriver.tap(bpm));
        // The server's notice config for zhangsan and BPM gets doNotice false.
        waitFor(() -> Boolean.FALSE.equals(server.modules().noticeConfig("zhangsan", "BPM").get("doNotice")));
        // Both the box and the local BPMzhangsan flag turn off; because getBoolean defaults to
        // true here, a flag that was never written would fail.
        assertFalse(bpm.isChecked() || MFSPHelper.getBoolean("BPMzhangsan", true));
        // the IM's own switches stay as they were
        assertTrue(IMManager.getInstance().getOnlineStatus());

        // a tap on the IM row opens its five switches
        assertTrue(StartDriver.tap(modules.getChildAt(0)));
        Activity detail = next();
        int[] boxes = {R.id.cb_notify_master, R.id.cb_notify_open, R.id.cb_notify_voice, R.id.cb_notify_shake, R.id.cb_notify_not_open};
        for (int box : boxes) StartDriver.assertShown(detail.findViewById(box));
        // The IM screen shows no tip.
        assertFalse(detail.findViewById(R.id.tv_tip).isShown());
        assertTrue(StartDriver.screen(detail), StartDriver.screen(detail).contains("«新消息通知» «应用打开时提醒» «声音» «振动» «应用未打开时通知»"));
        CheckBox voice = detail.findViewById(R.id.cb_notify_voice);
        // The expected state after the tap is the opposite of the current one, whatever the box
        // started as.
        boolean sound = !voice.isChecked();
        StartDriver.tap(voice);
        Map<String, Object> im = server.modules().noticeConfig("zhangsan", "eoop-im-appkey");
        // The server's doTone follows the voice box.
        waitFor(() -> Boolean.valueOf(sound).equals(im.get("doTone")));
        // The IM manager's sound setting follows too.
        assertTrue(voice.isChecked() == sound && IMManager.getInstance().getOnlineSoundStatus() == sound);
        ShellSession.goesBack(detail, R.id.common_top_left);

        // another module: the master switch and its tip
        StartDriver.tap(modules.getChildAt(2));
        Activity oa = next();
        // Other modules show the master switch and the tip but no voice switch.
        StartDriver.assertShown(oa.findViewById(R.id.cb_notify_master), oa.findViewById(R.id.tv_tip));
        assertFalse(oa.findViewById(R.id.cb_notify_voice).isShown());

        StartDriver.language(1);
        // The module list is still open, so its IM row can be tapped again in English.
        StartDriver.tap(modules.getChildAt(0));
        String english = StartDriver.screen(next());
        StartDriver.language(0);
        assertTrue(english, english.contains("«New message notifications» «Alerts while the app is open» «Sound» «Vibration» «Notifications while the app is not open»"));
        ShellSession.goesBack(list, R.id.common_top_left);
    }

    @Test
    public void aFailedPushSaveShowsTheSwitchesAsTheyWere() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        // an app the server does not know, all its notices off
        PushSettingMo mo = new PushSettingMo();
        // App 9 with key old-app is unknown to the server, so the save fails.
        mo.setAppId("9");
        mo.setAppKey("old-app");
        Activity detail = Robolectric.buildActivity(PushSettingActivity.class, new Intent().putExtra("PushSettingMo", mo)).setup().get();
        CheckBox master = detail.findViewById(R.id.cb_notify_master);
        // The tap checks the master box; the failed save turns it back off, which the wait checks.
        assertTrue(StartDriver.tap(master));
        waitFor(() -> !master.isChecked());
        ShellSession.goesBack(detail, R.id.common_top_left);
    }

    @Test
    public void theSecondPushListShowsTheSettingsAndCachesTheImEntry() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        Activity list = Robolectric.buildActivity(PushSettingList2Activity.class).setup().get();
        ListView modules = list.findViewById(R.id.lv_module);
        waitFor(() -> modules.getAdapter().getCount() == 3);
        StartDriver.assertShown(modules);
        // The IM entry is cached in the preferences under the key eoop-im-appkey, and its text
        // contains that key.
        assertTrue(MFSPHelper.getString("eoop-im-appkey").contains("eoop-im-appkey"));
    }

    @Test
    public void feedbackIsSentAndHelpOpensTheFaq() throws Exception {
        Activity help = openFromMine("zhangsan", "zs123456", R.id.ll_help);
        help.findViewById(R.id.ll_help_setting).performClick();
        // The help row starts the web view with the FAQ address.
        assertEquals("https://portal.example/gzh/qa2.html", shadowOf(help).getNextStartedActivity().getStringExtra("URL"));
        help.findViewById(R.id.ll_suggestion_setting).performClick();
        Activity suggestion = next();
        // Submitting empty text only shows the empty toast.
        suggestion.findViewById(R.id.tv_submit).performClick();
        assertEquals(suggestion.getString(R.string.suggestion_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("通讯录希望能按拼音排序");
        suggestion.findViewById(R.id.tv_submit).performClick();
        waitFor(suggestion::isFinishing);
        // The first feedback recorded at the server holds the submitted text.
        assertEquals("通讯录希望能按拼音排序", server.modules().feedbacks().get(0).get("content"));
        ShellSession.goesBack(help, R.id.common_top_left);
    }

    @Test
    public void settingsClearTheCacheUpdateContactsAndDownloadTheNewVersion() throws Exception {
        // an older version is installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.3.0";
        // versionName was set to 2.3.0 before the screen opened, so the version check finds 2.4.1
        // newer.
        Activity setting = openFromMine("zhangsan", "zs123456", R.id.ll_setting);
        // The device row shows MFHelper's device id.
        assertEquals(MFHelper.getDeviceId(setting), ((TextView) setting.findViewById(R.id.tv_device)).getText().toString());
        File cached = new File(setting.getExternalCacheDir(), "data/page.json");
        cached.getParentFile().mkdirs();
        // Creating and closing the stream leaves an empty file in the external cache for the
        // clear-cache row to delete.
        new FileOutputStream(cached).close();
        setting.findViewById(R.id.ll_clear_cache).performClick();
        // Needs both the file gone and the size label at 0.0M.
        waitFor(() -> !cached.exists() && "0.0M".equals(((TextView) setting.findViewById(R.id.cache_size)).getText().toString()));

        // A small last sync time; after the update it holds the value checked below.
        MFSPHelper.setLong("lastSyncTime", 1L);
        setting.findViewById(R.id.ll_contact_checking).performClick();
        waitFor(() -> MFSPHelper.getLong("lastSyncTime") == 1700000300000L);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // the downloaded database holds the organisation as the server holds it now
        assertEquals("1003", UserDao.getInstance(setting).getUserInfoByADName("wangwu").getId());

        setting.findViewById(R.id.ll_version_checking).performClick();
        // The update dialog opens once the version check has an answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Taps the update button; the download then starts an install intent.
        tapDialog("更新");
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The install intent is typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file is named after the new version and is not empty.
        assertTrue(new File(CommConstants.SD_DOWNLOAD, "EOP_2.4.1.apk").length() > 0);
        ShellSession.goesBack(setting, R.id.common_top_left);
    }

    @Test
    public void myZoneListsOwnPostsAndFavouritesOpenTheImCollection() throws Exception {
        Activity zone = openFromMine("zhangsan", "zs123456", R.id.ll_say);
        ListView posts = zone.findViewById(R.id.lv_zone);
        // Exactly one post of zhangsan's own.
        waitFor(() -> posts.getAdapter().getCount() == 1);
        assertTrue(posts.getAdapter().getItem(0).toString().endsWith("今天完成了新版本的发布"));
        // MainActivity.activity is a static reference to the main screen built by openFromMine;
        // its rows are tapped while the zone screen is open.
        MainActivity main = (MainActivity) MainActivity.activity;
        main.findViewById(R.id.ll_collect).performClick();
        // The favourites row starts the IM collection screen.
        assertTrue(next() instanceof ChatCollectionActivity);
        // 我的发票: the invoices page of the user
        StartDriver.assertShown(main.findViewById(R.id.ll_bill));
        main.findViewById(R.id.ll_bill).performClick();
        // The invoice page URL ends with the user's id, 1001 for zhangsan.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL").endsWith("/my_ticket/index.html?userId=1001"));
    }
}
