/*
 * Exercises the contacts tab in one flow: the followed colleagues grouped by letter, a side-bar
 * touch, a pull-to-refresh sync from an unknown sync time, and the mail entry's login check. The
 * refresh handler is taken by reflection and called directly, so no pull gesture is simulated.
 * CommConstants.isMailChecked is a static flag, so it is reset in finally for the tests that
 * follow.
 */
package com.briroza.platform.contacts;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.contacts.adapter.ContactsAdapter;
import com.briroza.platform.contacts.fragment.ContactsFragment;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.framework.widget.SideBar;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;

/** The contacts tab: followed colleagues by letter, pull to refresh, the mail entry. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ShellSession.server();
    }

    @Test
    public void lettersJumpPullToRefreshSyncsAndMailNeedsItsLogin() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();

        // the followed colleagues after the five entry rows, by first letter: 李四, 王五
        ListView list = activity.findViewById(R.id.contact_list);
        // Seven rows are five fixed entries plus two followed colleagues.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // Position 5 is the first followed colleague, id 1002.
        assertEquals("1002", ((Node) list.getAdapter().getItem(5)).getId());
        SideBar side = activity.findViewById(R.id.sidrbar);
        // Laying the side bar out by hand gives it a 24×200 area, so the touch at y = 150 lands
        // three quarters down the bar.
        side.layout(0, 0, 24, 200);
        long now = SystemClock.uptimeMillis();
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0));
        // The adapter maps section 'W' to row 6, the second followed colleague.
        assertEquals(6, ((ContactsAdapter) list.getAdapter()).getPositionForSection('W'));

        // a sync time the server has no delta for: full database, then the delta
        MFSPHelper.setLong("lastSyncTime", 1L);
        PtrFrameLayout frame = activity.findViewById(R.id.ptrFrame);
        // mPtrHandler is the private field holding the handler registered on the frame.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        // The sync is finished once lastSyncTime reaches 1700000300000, after both the full
        // database and the delta.
        waitFor(() -> MFSPHelper.getLong("lastSyncTime") == 1700000300000L);
        // The full-database step has stored this AD name with id 1003.
        assertEquals("1003", UserDao.getInstance(activity).getUserInfoByADName("wangwu").getId());

        activity.findViewById(R.id.tv_common_top_right).performClick();
        // With no mailbox bound, the entry shows this toast and opens nothing.
        assertEquals(activity.getString(R.string.eop_mail_not_bound), ShadowToast.getTextOfLatestToast());
        CommConstants.isMailChecked = true;
        try {
            activity.findViewById(R.id.tv_common_top_right).performClick();
            Intent org = shadowOf(activity).getNextStartedActivity();
            // Once the flag is set, the same button opens the organisation picker in EMAIL mode.
            assertEquals("EMAIL", org.getStringExtra("ACTION"));
        } finally {
            CommConstants.isMailChecked = false;
        }
    }
}
