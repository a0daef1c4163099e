/*
 * Drives several chat media screens in Robolectric, each test building its own activity and
 * checking what it shows, returns or starts. setUp gives every test a logged-in user id and code
 * and a mounted card. The video test presses and releases the shoot button, writing 4096 bytes to
 * the recorder's file in between. The file browser test walks from FileActivity through
 * LocalFileActivity to SDActivity with ChatMediaJobsTest.started. Other tests capture System.out
 * for the picture folders, upload a PNG through ImHttpStandIn for the album, and check the
 * picker's tabs in two languages and its back result.
 */
package com.evlenor.ecloud.im;

import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlenor.ecloud.AlbumViewActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.FileActivity;
import com.evlenor.ecloud.im.activity.FileSelectFragment.FileMainFragmentActivity;
import com.evlenor.ecloud.im.activity.LocalFileActivity;
import com.evlenor.ecloud.im.activity.PictureSelectActivity;
import com.evlenor.ecloud.im.activity.SDActivity;
import com.evlenor.ecloud.im.video.MovieRecorderView;
import com.evlenor.ecloud.im.video.VideoActivity;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.StoreTestApp;
import com.evlenor.ecloud.utils.FileHelper;
import com.ixvenor.EOP.StartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Chat media screens beyond opening: video recording, the local file browser, the picture folders and a
 * contact's album picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ChatMediaScreensTest {

    @Before
    public void setUp() {
        ECloudApp app = (ECloudApp) RuntimeEnvironment.getApplication();
        // The user id and user code feed paths the tests rebuild; the video directory is formatted
        // with this same user code.
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
        // The file browser test writes under the external storage directory, so the card is
        // reported as mounted before every test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void touch(View view, int action) {
        // Event time and down time are both now, the point (10,10) lies inside the view, and the
        // meta state is 0; only the action varies between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void aVideoRecordedLongEnoughIsHandedBackToTheChat() throws Exception {
        // This directory is handed to the activity as videosFilePath, and the last assertion
        // checks that the recorded file landed in it.
        File dir = new File(String.format(FileHelper.ECLOUD_VIDEO, "zhangsan", "1002"));
        VideoActivity camera = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("videosFilePath", dir.getAbsolutePath())).setup().get();
        View shoot = camera.findViewById(R.id.shoot_iv);
        com.ixvenor.EOP.StartDriver.assertShown(shoot);
        touch(shoot, MotionEvent.ACTION_DOWN);
        MovieRecorderView recorder = camera.findViewById(R.id.movieRecorderView);
        // the camera's encoder writes the clip while the button is held
        Files.write(new File(recorder.getVecordFile()).toPath(), new byte[4096]);
        // Advances the main looper's clock by three seconds while the button is still down, which
        // is the hold the test name calls long enough.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(shoot, MotionEvent.ACTION_UP);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The send control only shows up after the release has been processed by idling the
        // looper.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tv_send).getVisibility());
        camera.findViewById(R.id.tv_send).performClick();
        // The latest dialog's button with id cancel carries the confirm text; the text is asserted
        // first so a mislabelled button would fail here rather than being pressed.
        android.widget.Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.cancel);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertTrue(camera.isFinishing());
        // The result intent must carry exactly the recorder's file path under videopath.
        assertEquals(recorder.getVecordFile(), shadowOf(camera).getResultIntent().getStringExtra("videopath"));
        assertTrue(new File(recorder.getVecordFile()).getParentFile().equals(dir));
    }

    @Test
    public void aFileOnTheCardIsBrowsedToAndOpened() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "报告");
        folder.mkdirs();
        // One UTF-8 text file inside one folder gives the browser a single entry to find after
        // entering the folder.
        Files.write(new File(folder, "周报.txt").toPath(), "本周".getBytes("UTF-8"));
        FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
        assertShown(files.findViewById(R.id.btn_back), files.findViewById(R.id.top_title_tv),
                files.findViewById(R.id.recent_file), files.findViewById(R.id.local_file));
        files.findViewById(R.id.local_file).performClick();
        LocalFileActivity local = ChatMediaJobsTest.started(files, LocalFileActivity.class);
        assertShown(local.findViewById(R.id.phone_file), local.findViewById(R.id.sd_file));
        local.findViewById(R.id.sd_file).performClick();
        SDActivity card = ChatMediaJobsTest.started(local, SDActivity.class);
        ListView list = card.findViewById(R.id.file_browse_list);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Directory entries are listed with a trailing slash; the loop keeps the last matching
            // index, and at stays -1 if none matches.
            at = "报告/".equals(list.getAdapter().getItem(i)) ? i : at;
        }
        // Clicking the folder refills the same adapter with its contents, so index 0 is then the
        // only file.
        list.performItemClick(null, at, at);
        assertEquals("周报.txt", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Tapping a file starts an ACTION_VIEW intent whose URI path ends in the folder and file
        // name.
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("报告/周报.txt"));
    }

    @Test
    public void thePictureFoldersAreCountedFromThePictureStore() throws Exception {
        // Registers ChatMediaJobsTest.MediaStoreFixture under the authority media, so the
        // activity's picture queries read the three rows added next.
        Robolectric.setupContentProvider(ChatMediaJobsTest.MediaStoreFixture.class, "media");
        ChatMediaJobsTest.picture("Camera", "a.jpg");
        ChatMediaJobsTest.picture("Camera", "b.jpg");
        ChatMediaJobsTest.picture("Screenshots", "s.jpg");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer and restored in finally even if setup throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Robolectric.buildActivity(PictureSelectActivity.class).setup();
        } finally {
            System.setOut(out);
        }
        String lines = printed.toString("UTF-8");
        // The expected lines are a folder name's hash code, a colon and its picture count, e.g.
        // Camera with a.jpg and b.jpg gives the hash followed by :2.
        assertTrue(lines, lines.contains("Camera".hashCode() + ":2"));
        assertTrue(lines, lines.contains("Screenshots".hashCode() + ":1"));
    }

    @Test
    public void aContactsBigAlbumPictureIsDownloadedAndShown() throws Exception {
        // The profile factory must be set before profile() is asked for the album URL below.
        ProfileManager.inst.factory(FormalProfile::new);
        ImHttpStandIn standIn = new ImHttpStandIn(new File("stubs")).start();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The upload URL is derived from the download URL by replacing /headdown with
            // /headupload and naming user 1002.
            String upload = ProfileManager.profile().getAlbumDownloadUrl().replace("/headdown", "/headupload?userid=1002");
            HttpURLConnection http = (HttpURLConnection) new URL(upload).openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            try (OutputStream body = http.getOutputStream()) {
                body.write(png.toByteArray());
            }
            // Asserting 200 makes sure the picture is stored before the activity asks for it.
            assertEquals(200, http.getResponseCode());
            new File(FileHelper.ecloud_album).mkdirs();
            // Deleting any cached big album for 1002 forces the activity to download it.
            new File(FileHelper.ecloud_album + "1002").delete();

            AlbumViewActivity album = Robolectric.buildActivity(AlbumViewActivity.class,
                    new Intent().putExtra(AlbumViewActivity.CONTACTID, 1002).putExtra(AlbumViewActivity.CONTACTNAME, "李四"))
                    .setup().get();
            // Waits up to 60000 ms for the loading bar to be hidden, which marks the end of the
            // download.
            assertTrue(waitFor(() -> album.findViewById(R.id.album_loading_bar).getVisibility() == View.GONE, 60000));
            // getBigAlbum must resolve to the album folder plus the contact id.
            assertEquals(FileHelper.ecloud_album + "1002", new File(FileHelper.getBigAlbum(1002)).getPath());
            assertNotNull(((ImageView) album.findViewById(R.id.albumView)).getDrawable());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running into
            // later tests.
            standIn.stop();
        }
    }

    @Test
    public void theFilePickerSendsNothingUntilAFileIsPickedAndLeavesWithoutAResult() {
        FileMainFragmentActivity picker = Robolectric.buildActivity(FileMainFragmentActivity.class).setup().get();
        // The screen text is passed as the failure message so a mismatch shows what was actually
        // rendered.
        assertTrue(StartDriver.screen(picker), StartDriver.screen(picker).endsWith("«本地文件» «云盘文件»"));
        StartDriver.tap(picker.findViewById(R.id.file_select_yunpan));
        assertTrue(((android.widget.RadioButton) picker.findViewById(R.id.file_select_yunpan)).isChecked());
        // The English screen is built in a fresh activity, and the language is set back to 0
        // before asserting so a failure cannot leave English active for later tests.
        StartDriver.language(1);
        String english = StartDriver.screen(Robolectric.buildActivity(FileMainFragmentActivity.class).setup().get());
        StartDriver.language(0);
        assertTrue(english, english.endsWith("«Local files» «Cloud drive files»"));
        // Send with nothing picked must leave the picker open.
        picker.findViewById(R.id.cloud_file_btn_send).performClick();
        assertTrue(!picker.isFinishing());
        picker.findViewById(R.id.file_select_btn_back).performClick();
        assertTrue(picker.isFinishing());
        // Leaving through back finishes with RESULT_CANCELED and no picked file.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
