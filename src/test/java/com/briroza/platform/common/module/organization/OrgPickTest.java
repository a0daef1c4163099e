/*
 * Drives the organisation picker, opened in IM mode with member 1001 already chosen, against the
 * test HTTP server from ShellSession. The tests browse the department tree, replace it with search
 * results and clear them, confirm a selection, and sync a colleague's emptied remark. Each test
 * logs in and loads the organisation database before the picker is built. The picker's lists fill
 * only after loading, so checks on them wait with waitFor. The last test changes the remark on the
 * server through an authenticated post and restores it in a finally block, so later tests see the
 * original data.
 */
package com.briroza.platform.common.module.organization;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.framework.view.tree.Node;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class OrgPickTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    /**
     * Logs in and loads the organisation database, in that order, before setup, so the picker
     * builds from the loaded data; nodeInfos carries the member already chosen.
     */
    private static OrgActivity open() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        return Robolectric.buildActivity(OrgActivity.class, new Intent().putExtra("ACTION", "IM")
                .putIntegerArrayListExtra("nodeInfos", new ArrayList<>(Arrays.asList(1001)))).setup().get();
    }

    @Test
    public void treeFillsThePickerAndASearchTakesItsPlace() {
        OrgActivity activity = open();
        ListView tree = activity.findViewById(R.id.orgunition_list);
        // The count is reached only after the tree loads, which is why it is awaited rather than
        // asserted.
        waitFor(() -> tree.getAdapter().getCount() == 2);   // 技术部, 市场部
        StartDriver.assertShown(tree);
        // Integer arithmetic gives 1920 * 3 / 4 = 1440, so the tree must be taller than 1440
        // pixels.
        assertTrue(tree.getHeight() > 1920 * 3 / 4);
        assertEquals("市场部", ((Node) tree.getAdapter().getItem(1)).getObjname());
        // In this mode a department row shows no checkbox.
        assertFalse(tree.getChildAt(1).findViewById(R.id.item_group_checkbox).isShown());
        // Tapping the second department swaps the list to its members, so row 0 afterwards is a
        // person with user id 1003.
        assertTrue(StartDriver.tap(tree.getChildAt(1)));
        assertEquals("1003", ((Node) tree.getAdapter().getItem(0)).getUserId());   // 王五

        EditText search = activity.findViewById(R.id.checked_edittext);
        StartDriver.assertShown(search);
        StartDriver.tap(search);
        search.setText("wangwu");
        // Only an Enter key-down is dispatched, and that alone has to start the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = activity.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        StartDriver.assertShown(found);
        // While results show, the tree is hidden; the clear button below restores the tree and
        // hides the results.
        assertFalse(tree.isShown());
        assertTrue(StartDriver.tap(activity.findViewById(R.id.checked_clear)));
        assertTrue(tree.isShown());
        assertFalse(found.isShown());
    }

    @Test
    public void treeAndSearchPickUsersForTheImGroup() {
        OrgActivity activity = open();
        // A calling activity makes the picker behave as if started for a result, so its result can
        // be read back from the shadow.
        shadowOf(activity).setCallingActivity(new ComponentName(activity, "caller"));
        ListView tree = activity.findViewById(R.id.orgunition_list);
        waitFor(() -> tree.getAdapter().getCount() > 0);
        // The department is found by name rather than position; the loop stops at the first match.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if ("技术部".equals(((Node) tree.getAdapter().getItem(i)).getObjname())) {
                tree.performItemClick(null, i, i);
                break;
            }
        }
        assertEquals(2, tree.getAdapter().getCount());   // 张三, 李四

        EditText search = activity.findViewById(R.id.checked_edittext);
        search.setText("lisi");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = activity.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The clicked view is a row built by the adapter for position 0, since the handler
        // receives a view along with the position.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        activity.findViewById(R.id.org_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps the member chosen at launch and appends the one picked from the search,
        // in that order, under seleceted_group_member.
        assertEquals(Arrays.asList(1001, 1002),
                shadowOf(activity).getResultIntent().getIntegerArrayListExtra("seleceted_group_member"));
    }

    @Test
    public void aColleagueWhoseRemarkIsEmptiedIsSyncedWithTheRest() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        // The first sync after login has to end, with lastSyncTime at the server's final value,
        // before the remark is read.
        waitFor(() -> com.briroza.platform.framework.helper.MFSPHelper.getLong("lastSyncTime") == 1700000300000L);
        com.briroza.platform.common.module.user.db.UserDao dao =
                com.briroza.platform.common.module.user.db.UserDao.getInstance(RuntimeEnvironment.getApplication());
        // The original remark is kept so the finally block can restore it on the server.
        String remark = dao.getUserInfoById("1001").getSelfRemark();
        // zhangsan empties his remark, so his line of the delta ends with an empty field
        saveRemark("");
        try {
            // Rewinding lastSyncTime to 1700000000000 makes the next picker launch fetch the delta
            // that holds the emptied remark; its return to 1700000300000 signals that the sync is
            // done.
            com.briroza.platform.framework.helper.MFSPHelper.setLong("lastSyncTime", 1700000000000L);
            Robolectric.buildActivity(OrgActivity.class, new Intent().putExtra("ACTION", "IM")
                    .putIntegerArrayListExtra("nodeInfos", new ArrayList<>(Arrays.asList(1001)))).setup();
            waitFor(() -> com.briroza.platform.framework.helper.MFSPHelper.getLong("lastSyncTime") == 1700000300000L);
            // The empty last field has to be stored as an empty remark, not skipped and not left
            // at the old value.
            assertEquals("", dao.getUserInfoById("1001").getSelfRemark());
        } finally {
            saveRemark(remark);
        }
    }

    /**
     * Posts the remark with the session token and blocks until a response arrives; the one-element
     * array lets the anonymous callback set a flag that the lambda reads, since captured locals
     * must be effectively final.
     */
    private static void saveRemark(String remark) {
        boolean[] saved = {false};
        com.briroza.platform.framework.manager.HttpManager.postJsonWithToken(
                com.briroza.platform.common.constants.CommConstants.URL_STUDIO + "setUserInfo",
                new org.json.JSONObject(java.util.Collections.singletonMap("selfRemark", remark)).toString(),
                new com.briroza.platform.framework.core.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        saved[0] = true;
                    }
                });
        waitFor(() -> saved[0]);
    }
}
