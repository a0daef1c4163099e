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
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(row).performClick();
        return next();
    }

    /** Creates the activity the app started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps the item or button of the open dialog that shows the text. */
    private static void tapDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(list.getAdapter().getItem(i))) {
                    return list.performItemClick(null, i, i);
                }
            }
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void myDetailSavesTheRemarkAndTheClippedAvatar() throws Exception {
        Activity detail = openFromMine("zhangsan", "zs123456", R.id.rl_my_detail);
        detail.findViewById(R.id.tv_common_top_right).performClick();
        detail.findViewById(R.id.iv_edit).performClick();
        Activity remark = next();
        StartDriver.assertShown(remark.findViewById(R.id.common_top_left));
        ((EditText) remark.findViewById(R.id.et_remark)).setText("负责移动端与发布");
        remark.findViewById(R.id.rl_save).performClick();
        shadowOf(detail).receiveResult(new Intent(detail, remark.getClass()), shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());

        // album -> clip -> upload
        File picture = new File(detail.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.ll_avatar).performClick();
        tapDialog("相册");
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent clipIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity clip = Robolectric.buildActivity(com.briroza.platform.sc.module.zone.activity.ClipImageActivity.class, clipIntent).setup().get();
        clip.findViewById(R.id.tv_common_top_right).performClick();
        shadowOf(detail).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // the upload at the stand-in, and its answer taken by the screen (it closes the uploading dialog)
        waitFor(() -> !server.modules().files().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.tv_common_top_right).performClick();
        waitFor(() -> MFSPHelper.getString("avatar").startsWith("upload_"));
        assertEquals("负责移动端与发布", CommConstants.loginConfig.getmUserInfo().getSelfRemark());
        assertEquals("编辑", ((TextView) detail.findViewById(R.id.tv_common_top_right)).getText().toString());
        ShellSession.goesBack(detail, R.id.common_top_left);
    }

    @Test
    public void passwordChangesKeepTheirRules() throws Exception {
        Activity setting = openFromMine("lisi", "ls123456", R.id.ll_setting);
        setting.findViewById(R.id.ll_modify_password).performClick();
        Activity modify = next();
        ((EditText) modify.findViewById(R.id.old_password)).setText("ls123456");
        ((EditText) modify.findViewById(R.id.new_password)).setText("lisi12345");
        ((EditText) modify.findViewById(R.id.confirm_password)).setText("lisi12345");
        modify.findViewById(R.id.tv_common_top_right).performClick();
        assertEquals(modify.getString(R.string.password_modify_no_pass), ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.new_password)).setText("Spring2026x");
        ((EditText) modify.findViewById(R.id.confirm_password)).setText("Spring2026x");
        modify.findViewById(R.id.tv_common_top_right).performClick();
        waitFor(modify::isFinishing);
        assertEquals("Spring2026x", MFSPHelper.getString("password"));
        // the next login's IM login takes the new password: the IM side asks the EOP side
        StartDriver driver = new StartDriver();
        driver.startServers(true);
        try {
            int[] imLogin = {-1};
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    imLogin[0] = intent.getIntExtra("code", -1);
                }
            }, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
            ShellSession.login(RuntimeEnvironment.getApplication(), "lisi", "Spring2026x");
            assertTrue("IM login " + imLogin[0], StartDriver.waitFor(() -> imLogin[0] == 0, 60000));
        } finally {
            driver.stopServers();
        }

        // the forced first change: 6 to 12 characters, none three times
        IniModifyPasswordActivity ini = Robolectric.buildActivity(IniModifyPasswordActivity.class).setup().get();
        ((EditText) ini.findViewById(R.id.old_password)).setText("Spring2026x");
        ((EditText) ini.findViewById(R.id.new_password)).setText("Abc111def");
        ((EditText) ini.findViewById(R.id.confirm_password)).setText("Abc111def");
        StartDriver.assertShown(ini.findViewById(R.id.btn_confirm_modify));
        ini.findViewById(R.id.btn_confirm_modify).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapDialog(ini.getString(R.string.confirm));
        // back to the first password, which the other tests use
        ((EditText) ini.findViewById(R.id.new_password)).setText("ls123456");
        ((EditText) ini.findViewById(R.id.confirm_password)).setText("ls123456");
        ini.findViewById(R.id.btn_confirm_modify).performClick();
        waitFor(ini::isFinishing);
        assertEquals("ls123456", MFSPHelper.getString("password"));
    }

    @Test
    public void pushSwitchesReachTheServerAndTheIm() throws Exception {
        Activity list = openFromMine("zhangsan", "zs123456", R.id.ll_notification);
        ListView modules = list.findViewById(R.id.lv_module);
        waitFor(() -> modules.getAdapter().getCount() == 3);
        // the BPM row's switch
        StartDriver.assertShown(modules);
        assertTrue(StartDriver.tap(modules.getChildAt(1).findViewById(R.id.cb_notify_master)));
        waitFor(() -> Boolean.FALSE.equals(server.modules().noticeConfig("zhangsan", "BPM").get("doNotice")));
        assertFalse(MFSPHelper.getBoolean("BPMzhangsan", true));
        assertFalse(IMManager.getInstance().getOnlineStatus());

        // the IM row opens its detailed switches
        assertTrue(StartDriver.tap(modules.getChildAt(0)));
        Activity detail = next();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_more_setting).getVisibility());
        ((CheckBox) detail.findViewById(R.id.cb_notify_voice)).setChecked(false);
        Map<String, Object> im = server.modules().noticeConfig("zhangsan", "eoop-im-appkey");
        waitFor(() -> Boolean.FALSE.equals(im.get("doTone")));
        assertFalse(IMManager.getInstance().getOnlineSoundStatus());
        ShellSession.goesBack(detail, R.id.common_top_left);
        ShellSession.goesBack(list, R.id.common_top_left);
    }

    @Test
    public void feedbackIsSentAndHelpOpensTheFaq() throws Exception {
        Activity help = openFromMine("zhangsan", "zs123456", R.id.ll_help);
        help.findViewById(R.id.ll_help_setting).performClick();
        assertEquals("https://portal.example/gzh/qa2.html", shadowOf(help).getNextStartedActivity().getStringExtra("URL"));
        help.findViewById(R.id.ll_suggestion_setting).performClick();
        Activity suggestion = next();
        suggestion.findViewById(R.id.tv_submit).performClick();
        assertEquals(suggestion.getString(R.string.suggestion_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("通讯录希望能按拼音排序");
        suggestion.findViewById(R.id.tv_submit).performClick();
        waitFor(suggestion::isFinishing);
        assertEquals("通讯录希望能按拼音排序", server.modules().feedbacks().get(0).get("content"));
        ShellSession.goesBack(help, R.id.common_top_left);
    }

    @Test
    public void settingsClearTheCacheUpdateContactsAndDownloadTheNewVersion() throws Exception {
        // an older version is installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.3.0";
        Activity setting = openFromMine("zhangsan", "zs123456", R.id.ll_setting);
        assertEquals(MFHelper.getDeviceId(setting), ((TextView) setting.findViewById(R.id.tv_device)).getText().toString());
        File cached = new File(setting.getExternalCacheDir(), "data/page.json");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        setting.findViewById(R.id.ll_clear_cache).performClick();
        waitFor(() -> !cached.exists() && "0.0M".equals(((TextView) setting.findViewById(R.id.cache_size)).getText().toString()));

        MFSPHelper.setLong("lastSyncTime", 1L);
        setting.findViewById(R.id.ll_contact_checking).performClick();
        waitFor(() -> MFSPHelper.getLong("lastSyncTime") == 1700000300000L);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // the downloaded database holds the organisation as the server holds it now
        assertEquals("1003", UserDao.getInstance(setting).getUserInfoByADName("wangwu").getId());

        setting.findViewById(R.id.ll_version_checking).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapDialog("更新");
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(CommConstants.SD_DOWNLOAD, "EOP_2.4.1.apk").length() > 0);
        ShellSession.goesBack(setting, R.id.common_top_left);
    }

    @Test
    public void myZoneListsOwnPostsAndFavouritesOpenTheImCollection() throws Exception {
        Activity zone = openFromMine("zhangsan", "zs123456", R.id.ll_say);
        ListView posts = zone.findViewById(R.id.lv_zone);
        waitFor(() -> posts.getAdapter().getCount() == 1);
        assertTrue(posts.getAdapter().getItem(0).toString().endsWith("今天完成了新版本的发布"));
        MainActivity main = (MainActivity) MainActivity.activity;
        main.findViewById(R.id.ll_collect).performClick();
        assertTrue(next() instanceof ChatCollectionActivity);
        // 我的发票: the invoices page of the user
        StartDriver.assertShown(main.findViewById(R.id.ll_bill));
        main.findViewById(R.id.ll_bill).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL").endsWith("/my_ticket/index.html?userId=1001"));
    }
}
