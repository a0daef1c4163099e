/*
 * Checks that long-pressing a post in the manage screen's first tab marks it abnormal and moves it
 * to the second tab, using the shared server from ShellSession. Both lists are taken from the
 * views of the first two fragments. waitFor polls until the server-fed counts reach the expected
 * values.
 */
package com.briroza.platform.sc;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.briroza.platform.sc.module.zone.activity.ScManageActivity;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ZoneManageTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void markingANewPostAbnormalMovesItToTheAbnormalTab() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "wangwu", "ww123456");
        ScManageActivity activity = Robolectric.buildActivity(ScManageActivity.class).setup().get();
        ListView newPosts = activity.fragments.get(0).getView().findViewById(R.id.lv_zone);
        ListView abnormal = activity.fragments.get(1).getView().findViewById(R.id.lv_zone);
        // Starts from two new posts and one abnormal post; the move is judged from these counts.
        waitFor(() -> newPosts.getAdapter().getCount() == 2 && abnormal.getAdapter().getCount() == 1);

        // Calls the listener directly with no view, for position 0, the first row.
        newPosts.getOnItemLongClickListener().onItemLongClick(newPosts, null, 0, 0);

        // the newest post (李四's) left the page; the server answered with the remaining new posts
        waitFor(() -> newPosts.getAdapter().getCount() == 1);
        assertEquals("张三：今天完成了新版本的发布", newPosts.getAdapter().getItem(0));

        // the abnormal tab, when shown, lists the moved post too
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After switching to the second tab, the test waits for that list to hold two posts.
        waitFor(() -> abnormal.getAdapter().getCount() == 2);
        // Leaves through the top-left back control.
        ShellSession.goesBack(activity, R.id.common_top_left);
    }
}
