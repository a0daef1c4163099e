/*
 * Walks from the contacts tab to a colleague's card. A bare FragmentActivity hosts the contacts
 * fragment, and its first entry row starts the organisation picker. Two taps in the tree open a
 * department and then a colleague, and the card's call button starts a dial intent. Robolectric
 * does not launch started activities, so each intent is taken from the shadow and built into the
 * next activity by hand. The 2000dp height keeps the tapped rows on screen, since tap looks for a
 * row among the list's child views.
 */
package com.briroza.platform.common.module.user;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.briroza.platform.contacts.fragment.ContactsFragment;
import com.briroza.platform.framework.view.tree.Node;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A colleague's card, opened from the organisation tree of the contacts tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserDetailTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ShellSession.server();
    }

    /** Taps the row as a finger would: a row with its own click listener takes the tap itself. */
    private static void tap(ListView tree, String text) {
        // Idling first lets pending list updates and layout run before rows are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Node node = (Node) tree.getAdapter().getItem(i);
            // A row matches on the department name or the employee name, so one helper serves both
            // levels of the tree.
            if (text.equals(node.getObjname()) || text.equals(node.getEmpCname())) {
                // Child views exist only for laid-out rows, so the adapter position is turned into
                // a child index by subtracting the first visible position.
                View row = tree.getChildAt(i - tree.getFirstVisiblePosition());
                // The point is the row's centre in the list's coordinates; for example, a row at
                // top 120 with height 80 gives y = 160.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // A down and then an up 50 ms later at the same point reads as a tap, not a long
                // press.
                tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                tree.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Idling again runs the click the list posts after the touch, and the work that
                // click starts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
    }

    @Test
    public void aColleagueOfTheTreeShowsTheCardAndCanBeCalled() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        ListView entries = main.findViewById(R.id.contact_list);
        // The first entry row opens the organisation tree.
        entries.getAdapter().getView(0, null, entries).performClick();   // 组织架构
        // getNextStartedActivity removes the intent the fragment started, and that intent becomes
        // a real picker here.
        OrgActivity org = Robolectric.buildActivity(OrgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView tree = org.findViewById(R.id.orgunition_list);
        waitFor(() -> tree.getAdapter().getCount() > 0);
        tap(tree, "市场部");
        // This second tap searches the members of the department just opened.
        tap(tree, "王五");
        Intent card = shadowOf(org).getNextStartedActivity();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, card).setup().get();
        assertEquals("王五", ((TextView) detail.findViewById(R.id.user_detail_name)).getText().toString());
        assertEquals("13800001003", ((TextView) detail.findViewById(R.id.user_detail_phone)).getText().toString());
        detail.findViewById(R.id.user_detail_call).performClick();
        // The dial intent carries a tel: URI with the phone number shown on the card.
        assertEquals("tel:13800001003", shadowOf(detail).getNextStartedActivity().getData().toString());
    }
}
