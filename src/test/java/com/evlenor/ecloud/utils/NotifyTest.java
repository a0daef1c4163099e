/*
 * Checks two user-facing helpers under Robolectric, with the test application logged in before
 * each test. Sensitive words saved through SensitiveWordDAO come back masked from
 * SensitiveWordRegexp. NotifyUtil's confirm dialog shows its message and runs the listener given
 * for its sure button.
 */
package com.evlenor.ecloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlenor.ecloud.NoticesTestApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.bean.SensitiveWordResultBean;
import com.evlenor.ecloud.store.SensitiveWordDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class NotifyTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in as user 100 through the test application's helper, before it
        // touches the word store or the dialog.
        NoticesTestApp.login(100);
    }

    /** Words saved from the server are masked in shown messages, each letter by one star. */
    @Test
    public void sensitiveWordsAreMasked() {
        ArrayList<SensitiveWordResultBean> words = new ArrayList<SensitiveWordResultBean>();
        SensitiveWordResultBean bean = new SensitiveWordResultBean();
        bean.setWord("机密");
        words.add(bean);
        SensitiveWordDAO.getInstance().saveSensitiveWordsList(words);
        // The saved word has two characters, so it becomes two stars. The later word shares only
        // the first character and is left as it is, so a match needs the whole word.
        assertEquals("这是**文件，机器", SensitiveWordRegexp.findSensitiveWord("这是机密文件，机器"));
    }

    /** The in-app confirm dialog shows the text and runs the sure action. */
    @Test
    public void confirmDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, because a captured local must be effectively final.
        final boolean[] sure = new boolean[1];
        NotifyUtil.getInstance(activity).showConfirmDialog("确定删除？", "删除", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure[0] = true;
            }
        }, null);
        // The dialog's root is reached from its content view, so the text and the sure button are
        // looked up in the same window.
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.content).getRootView();
        assertEquals("确定删除？", ((TextView) root.findViewById(R.id.content)).getText().toString());
        ((Button) root.findViewById(R.id.sure)).performClick();
        assertTrue(sure[0]);
    }
}
