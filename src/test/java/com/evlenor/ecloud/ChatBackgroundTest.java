/*
 * Checks that picking a preset chat background is saved per user and read back. The settings
 * screen must start the picker for a result. The test builds the picker from that same intent,
 * picks a preset and hands RESULT_OK back to settings. It then reads the preference keyed by user
 * id.
 */
package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat background: pick one of the preset backgrounds; it is kept per user and every chat screen reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ChatBackgroundTest {

    @Test
    public void presetBackgroundIsSavedAndUsedByTheChats() {
        ((ECloudApp) RuntimeEnvironment.getApplication()).getLoginInfo().setUserid(1001);
        // User id 1001 was set just before, so the key used at the end is 1001chat_bg.
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        settings.findViewById(R.id.chat_bg_select_layout).performClick();
        ShadowActivity shadow = Shadows.shadowOf(settings);
        // Takes the intent that settings started for a result; the picker is built from it next.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(ChatBgSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        ChatBgSelectActivity select = Robolectric.buildActivity(ChatBgSelectActivity.class, request.intent).setup().get();
        com.ixvenor.EOP.StartDriver.assertShown(select.findViewById(R.id.default_chat_bg), select.findViewById(R.id.default_chat_bg1),
                select.findViewById(R.id.default_chat_bg2), select.findViewById(R.id.select));
        // neither bar shows a 确定 that would do nothing
        assertFalse(com.ixvenor.EOP.StartDriver.screen(settings).contains("«确定»") || com.ixvenor.EOP.StartDriver.screen(select).contains("«确定»"));
        // default_chat_bg1 is the preset whose stored name the test expects, chat_bg_default1.
        select.findViewById(R.id.default_chat_bg1).performClick();
        // Delivers the picker's answer to settings with an empty data intent.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        ECloudApp app = ECloudApp.i();
        String key = app.getLoginInfo().getUserid() + "chat_bg";
        // The preferences file is named by the packagename string resource; a missing key reads as
        // empty and fails the assert.
        assertEquals("chat_bg_default1", app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                Activity.MODE_PRIVATE).getString(key, ""));
        // The static getter must now find a background for the current user.
        assertNotNull(ChatSettingActivity.getChatBackground());
    }
}
