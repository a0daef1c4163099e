/*
 * Checks the personal page against a stored profile row: taps on the page start the profile and
 * settings screens, and the profile screen shows the row's fields. setUp logs in user 100 and
 * inserts that user's im_user row, so every test starts from a known profile. Each test builds
 * MyActivity itself, clicks a row, then builds the started screen from the captured intent.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.NoticesTestApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.SettingMessageNotifyActivity;
import com.evlenor.ecloud.UserInfoActivity;
import com.evlenor.ecloud.store.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class MyProfileTest {

    /**
     * User id used both for the login and for the user_id of the inserted profile row.
     */
    static final int ME = 100;

    @Before
    public void setUp() throws Exception {
        // The login runs before the insert so the stores opened through ECloudApp belong to this
        // user.
        NoticesTestApp.login(ME);
        // The row hard-codes enterpriseid 1, and sex 1 is the value the first test expects to be
        // shown as "男".
        DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DatabaseHelper.DB_KEY).execSQL(
                "insert into im_user(user_id,username,usercode,sex,phone,sign,enterpriseid) values(?,?,?,?,?,?,1)",
                new Object[]{ME, "张三", "zs001", 1, "13800000000", "今天也要加油"});
    }

    /** My page opens my profile, which shows my stored data; its settings row opens the IM settings. */
    @Test
    public void myPageOpensProfileAndSettings() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.user_view).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call in this test
        // sees only the settings screen's intent.
        Intent profile = shadowOf(my).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());

        // Building the profile from the captured intent passes on whatever extras MyActivity put
        // in it.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertEquals("张三", ((TextView) info.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("13800000000", ((TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_user_sex)).getText().toString());

        my.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingMessageNotifyActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    /** A name whose part outside a bracketed title is one character opens the profile. */
    @Test
    public void profileOfANameWithABracketedTitleOpens() {
        // The name is changed before MyActivity is built, so the page and the profile read the new
        // value.
        DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DatabaseHelper.DB_KEY).execSQL(
                "update im_user set username=? where user_id=?", new Object[]{"张(经理)", ME});
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.user_view).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        assertEquals("张(经理)", ((TextView) info.findViewById(R.id.tv_nick)).getText().toString());
    }

    /** While the IM login is still pending, my page takes the profile's result and closes without a crash. */
    @Test
    public void myPageOpenedWhileLoginIsPendingTakesTheProfilesResult() {
        // The flag is set before the page is built. The test has no assertion: it passes when the
        // result delivery and the destroy throw nothing.
        ECloudApp.i().isLoginAndWait = true;
        org.robolectric.android.controller.ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = controller.get();
        my.findViewById(R.id.user_view).performClick();
        // Feeds RESULT_OK with an empty intent back to the page, as if the profile screen had
        // closed.
        shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent());
        controller.destroy();
    }
}
