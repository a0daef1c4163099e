/*
 * Exercises the main screen's workbench and its recreation. The first test opens an H5 app,
 * removes a bench app in long-press mode and finds it under "more". There it opens the app, puts
 * it back on the bench, and checks the bench count after a pause and resume. The second test
 * starts the main screen from a chat notification. It then checks that recreating the screen keeps
 * the content count and does not start the chat again.
 */
package com.ixvenor.EOP.module.home;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evlenor.ecloud.service.CommunicationService;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.activity.MoreWorkTableActivity;
import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.workbench.activity.MessageListActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The returned server is not needed here; the call only makes sure it exists before any
        // login.
        ShellSession.server();
    }

    /**
     * Each child of the categories layout is one category holding its own grid of apps.
     */
    private static GridView grid(ViewGroup categories, int index) {
        return categories.getChildAt(index).findViewById(R.id.gv_work_table);
    }

    /**
     * getNextStartedActivity removes and returns the most recently started intent, or null when
     * none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aRemovedAppMovesToMoreAndOpensFromThere() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        // Loads the organisation database before the main screen is built.
        ShellSession.loadOrgDb();
        StartDriver.bindable(CommunicationService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup categories = main.findViewById(R.id.ll_categories);
        // Two category rows once the app list has loaded.
        waitFor(() -> categories.getChildCount() == 2);
        // an H5 app opens in the web view
        GridView office = grid(categories, 1);
        // Item 0 of the second category is an H5 app, so the click starts the web view with the
        // app's address as URL.
        office.performItemClick(null, 0, 0);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://eop.corp.example:8070/eoop-api/h5/bpm", web.getStringExtra("URL"));

        // long press, then remove 消息中心 from the bench
        GridView common = grid(categories, 0);
        // The listener is called directly, with no view, to enter the remove mode that a long
        // press starts.
        common.getOnItemLongClickListener().onItemLongClick(common, null, 0, 0);
        // A fresh row from getView is enough, because its remove button acts on the adapter's data
        // for position 1. The grid then counts 2 of the 3 apps.
        common.getAdapter().getView(1, null, common).findViewById(R.id.iv_remove).performClick();
        assertEquals(2, grid(categories, 0).getAdapter().getCount());
        View more = categories.getChildAt(0).findViewById(R.id.tv_category_more);
        // With an app removed, the category shows its more link.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();

        MoreWorkTableActivity moreApps = Robolectric.buildActivity(MoreWorkTableActivity.class, nextStarted()).setup().get();
        GridView gridview = moreApps.findViewById(R.id.gridview);
        // The removed app is the only one under more.
        assertEquals(1, gridview.getAdapter().getCount());
        gridview.performItemClick(null, 0, 0);
        assertEquals(MessageListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // put back on the bench
        gridview.getOnItemLongClickListener().onItemLongClick(gridview, null, 0, 0);
        // In the more screen, remove puts the app back, which empties that list.
        gridview.getAdapter().getView(0, null, gridview).findViewById(R.id.iv_remove).performClick();
        assertEquals(0, gridview.getAdapter().getCount());
        // Pause and resume make the main screen reload the bench, which counts 3 again.
        controller.pause().resume();
        assertEquals(3, grid(categories, 0).getAdapter().getCount());
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTabAndDoesNotReopenTheChat() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        StartDriver.bindable(CommunicationService.class);
        // opened from a new-message notification
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("chatid", "1002").putExtra("chattype", 0);
        // The chat extras make setup start the chat screen at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        assertEquals("com.evlenor.ecloud.im.activity.ChatActivity", nextStarted().getComponent().getClassName());

        // recreate destroys the screen and builds a new one from the same intent and its saved
        // state.
        controller.recreate();

        // main_content holds 4 children after recreation, so the restored state added no extra
        // copies.
        assertEquals(4, ((ViewGroup) controller.get().findViewById(R.id.main_content)).getChildCount());
        // None of the screens started after recreation carries chatid, so the chat is not opened a
        // second time.
        for (Intent started; (started = nextStarted()) != null; ) {
            assertFalse(started.hasExtra("chatid"));
        }
    }
}
