/*
 * Covers the contacts tab against the test server: a search of the synced organisation, a
 * confirmed full sync from the refresh icon, and the title's delayed camera capture, including one
 * whose result arrives after the camera screen is recreated. The camera tests clear FileProvider's
 * static cache of path roots by reflection before the screen is built. They write the picture
 * themselves to the file that the EXTRA_OUTPUT content URI names, feed RESULT_OK back, and read
 * the returned path. The main looper is idled five seconds to fire the capture timer.
 */
package com.briroza.platform.contacts;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.module.user.db.UserDao;

import com.briroza.platform.common.CameraActivity;
import com.briroza.platform.contacts.fragment.ContactsFragment;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;
import com.ixvenor.EOP.module.ShellSession;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import standin.eop.EopHttpServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    private static EopHttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShellSession.server();
    }

    @Test
    public void searchingTheSyncedOrganisationFindsTheColleague() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();

        EditText search = activity.findViewById(R.id.search_key);
        search.setText("wangwu");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The results list is the inner ListView of the pull-to-refresh wrapper, so its adapter
        // positions include header rows.
        ListView found = ((PullToRefreshListView) activity.findViewById(R.id.search_list)).getRefreshableView();
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // The first result comes after the header rows, at position getHeaderViewsCount().
        assertEquals("1003", ((Node) found.getAdapter().getItem(found.getHeaderViewsCount())).getUserId());
    }

    @Test
    public void fullSyncFromTheRefreshIconKeepsTheOrganisation() {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();

        activity.findViewById(R.id.common_top_right).performClick();
        // The buttons are reached by structure: the dialog's content view, its first child, then
        // that child's second child, whose first child is the confirm button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
        assertEquals(activity.getString(R.string.confirm), ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // The success toast marks the end of the full sync.
        waitFor(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        UserDao dao = UserDao.getInstance(activity);
        assertEquals("1003", dao.getUserInfoByADName("wangwu").getId());
        // Org id 110 still resolves after the full sync, so the organisation data survives it.
        assertEquals("技术部", dao.getOrganizationByOrgId("110").getObjname());
    }

    @Test
    public void theTitleTakesAPictureAfterFiveSecondsAndReturnsIt() throws Exception {
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        // the file provider keeps the folders of the first test that asked it; this test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the static map makes the next URI lookup rebuild its roots from this test's
        // context.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        activity.findViewById(R.id.common_top_title).performClick();
        // The title click starts the camera screen for a result; that intent is built into a
        // CameraActivity directly.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();

        // Five seconds of looper time fire the delayed capture; before that, no camera intent has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, so the file is handed out through the FileProvider.
        assertEquals("content", output.getScheme());
        // the camera writes the picture to the file the address names
        Files.write(new File(camera.getExternalFilesDir(null), output.getLastPathSegment()).toPath(), "photo".getBytes());
        // Delivering RESULT_OK to the camera screen makes it finish with RESULT_OK and the saved
        // file's path in the path extra.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("photo", new String(Files.readAllBytes(Paths.get(shadowOf(camera).getResultIntent().getStringExtra("path")))));
    }

    @Test
    public void thePictureTakenWhileTheTimerScreenIsRecreatedIsReturned() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        org.robolectric.android.controller.ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("delayTime", 5)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written before the recreation, so the file exists when the result
        // arrives.
        Files.write(new File(controller.get().getExternalFilesDir(null), output.getLastPathSegment()).toPath(), "photo".getBytes());
        // the screen is recreated (a rotation) while the camera is open
        controller.recreate();
        CameraActivity camera = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Another five seconds must not start a second capture: the new instance keeps the pending
        // one instead of restarting its timer.
        org.junit.Assert.assertNull(shadowOf(camera).getNextStartedActivityForResult());
        // The first capture's result goes to the recreated screen, which must still know the
        // output file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("photo", new String(Files.readAllBytes(Paths.get(shadowOf(camera).getResultIntent().getStringExtra("path")))));
    }
}
