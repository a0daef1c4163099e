/*
 * Drives the settings screens under NoticesTestApp and checks what they write to the app's shared
 * preferences. Each test logs in as user ME first, so the stores and the bound IM service are in
 * place before any screen is built. Settings are opened the way a host does, through
 * IMManager.openIMSetting on a plain Activity, and each following screen is built from the intent
 * its predecessor started. Assertions read the same preference file the app uses, named by the
 * packagename string.
 */
package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.utils.FileHelper;
import com.ixvenor.EOP.StartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class SettingsTest {

    /**
     * The user id given to NoticesTestApp.login before every test.
     */
    static final int ME = 100;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(ME);
        // The same preference file that NoticesTestApp.login writes the user id into, so values
        // the screens save are visible here.
        prefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename), Context.MODE_PRIVATE);
    }

    /** Notifications off also turns sound and vibration off; boot start and the tray icon are saved. */
    @Test
    public void messageNotifySettingsAreSaved() {
        SettingMessageNotifyActivity screen = Robolectric.buildActivity(SettingMessageNotifyActivity.class).setup().get();
        ToggleButton notify = (ToggleButton) screen.findViewById(R.id.tb_setting_news_notify);
        ToggleButton sound = (ToggleButton) screen.findViewById(R.id.tb_setting_phone_music);
        ToggleButton boot = (ToggleButton) screen.findViewById(R.id.tb_setting_boot);
        // Both toggles start checked, so each click below turns its setting off.
        assertTrue(notify.isChecked());
        assertTrue(boot.isChecked());

        // Turning notifications off also switches sound off and disables its toggle.
        notify.performClick();
        assertTrue(ECloudApp.i().isHideAll());
        assertFalse(sound.isChecked());
        assertFalse(sound.isEnabled());
        // The default passed here is true, so reading false proves the screen wrote the key rather
        // than the key being absent.
        assertFalse(prefs.getBoolean("playbytang", true));
        assertFalse(prefs.getBoolean("playbyshake", true));

        boot.performClick();
        assertFalse(prefs.getBoolean("boot", true));
        ((ToggleButton) screen.findViewById(R.id.tb_setting_show_ico)).performClick();
        assertFalse(prefs.getBoolean("showIcon", true));
    }

    /** 通用 -> 多语言 shows 确定 in its bar, which saves the chosen language and restarts at the login. */
    @Test
    public void languageIsSavedByTheBarsButton() {
        // A bare Activity acts as the host, because openIMSetting only needs something to start
        // the settings screen from.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        IMManager.getInstance().openIMSetting(host);
        // The started intent is replayed into a real CommonActivity, since Robolectric records
        // started activities without launching them.
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(StartDriver.tap(common.findViewById(R.id.common_language_layout)));
        LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class,
                shadowOf(common).getNextStartedActivity()).setup().get();
        TextView ok = (TextView) languages.findViewById(R.id.function_text_button);
        assertEquals("确定", ok.getText().toString());
        assertTrue(StartDriver.tap(ok));
        // The restart intent carries isSetLanguage, and lang_select_index is checked against a
        // default of -1, so 0 can only come from the save.
        assertTrue(shadowOf(languages).getNextStartedActivity().getBooleanExtra("isSetLanguage", false));
        assertEquals(0, prefs.getInt("lang_select_index", -1));
    }

    /** The general settings page that the host opens shows the cache size and clears it. */
    @Test
    public void cacheSizeAndClearing() throws Exception {
        // The file is placed under the IM root so that GetIMBufferSize(3) counts it and the clear
        // action deletes it.
        File dir = new File(FileHelper.ecloud_root, "images");
        dir.mkdirs();
        File picture = new File(dir, "a.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // 300 * 1024 = 307200 bytes; divided by 1024 * 1024 that is about 0.293, which is why the
        // size must be at least 0.29.
        out.write(new byte[300 * 1024]);
        out.close();

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        IMManager.getInstance().openIMSetting(host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, opened).setup().get();
        TextView size = (TextView) common.findViewById(R.id.common_cache_size);
        assertTrue(IMManager.getInstance().GetIMBufferSize(3) >= 0.29f);
        // The label is the size value followed by "M", so it is compared with a fresh call rather
        // than a fixed text.
        assertEquals(IMManager.getInstance().GetIMBufferSize(3) + "M", size.getText().toString());

        common.findViewById(R.id.common_clear_cache_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the clearing; idling the main looper runs what it posted
        // before the file and label are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picture.exists());
        // After clearing, the label must equal a freshly computed size, showing that it was
        // refreshed.
        assertEquals(IMManager.getInstance().GetIMBufferSize(3) + "M", size.getText().toString());
    }
}
