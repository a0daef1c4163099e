package com.briroza.platform.common.module.user;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.briroza.platform.framework.view.tree.Node;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A colleague's card, opened from the organisation tree. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ShellSession.server();
    }

    private static void tap(ListView tree, String text) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Node node = (Node) tree.getAdapter().getItem(i);
            if (text.equals(node.getObjname()) || text.equals(node.getEmpCname())) {
                tree.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void aColleagueOfTheTreeShowsTheCardAndCanBeCalled() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        OrgActivity org = Robolectric.buildActivity(OrgActivity.class).setup().get();
        ListView tree = org.findViewById(R.id.orgunition_list);
        waitFor(() -> tree.getAdapter().getCount() > 0);
        tap(tree, "市场部");
        tap(tree, "王五");
        Intent card = shadowOf(org).getNextStartedActivity();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, card).setup().get();
        assertEquals("王五", ((TextView) detail.findViewById(R.id.user_detail_name)).getText().toString());
        assertEquals("13800001003", ((TextView) detail.findViewById(R.id.user_detail_phone)).getText().toString());
        detail.findViewById(R.id.user_detail_call).performClick();
        assertEquals("tel:13800001003", shadowOf(detail).getNextStartedActivity().getData().toString());
    }
}
