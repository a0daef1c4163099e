/*
 * Exercises the chat-media screens under Robolectric with StoreTestApp, a fresh DatabaseHelper in
 * each test and user 1001 (zhangsan) chatting with 1002 (李四). Covered are history search, the chat
 * list, the gallery pickers, the picture viewer, video picking and playback, voice recording and
 * playback, chat files, favourites and received locations. Messages, files and favourites are
 * seeded straight through ChatDAO, with received building incoming messages one minute apart.
 * Pictures are real JPEGs written under the external files folder and registered in
 * MediaStoreFixture, a provider backed by an in-memory SQLite table. Screens are built directly,
 * or from the intent the previous screen started through started, and driven with StartDriver's
 * tap, waitFor and assertShown. Tests that touch the file service start their own ImHttpStandIn
 * and stop it in finally.
 */
package com.evlenor.ecloud.im;

import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatRecordActivity;
import com.evlenor.ecloud.im.activity.ChatSearchActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.im.multimage.GalleryFolderListActivity;
import com.evlenor.ecloud.im.multimage.PicturePreviewActivity;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;

import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.im.multimage.GalleryPictureSelectorActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;

import com.evlenor.ecloud.im.video.VideoActivity;
import com.evlenor.ecloud.im.video.VideoInfoListActivity;
import com.evlenor.ecloud.im.video.VideoPlayerActivity;
import com.evlenor.ecloud.utils.FileHelper;

import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.utils.VoicePlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.FileSelectActivity;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.utils.FileUploader;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.evlenor.ecloud.function.location.result.LocationResultActivity;

import android.widget.HeaderViewListAdapter;

import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.service.CommunicationService;
import com.ixvenor.EOP.StartDriver;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Chat media jobs: one chat's history, pictures, video, voice, files, a received location and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ChatMediaJobsTest {

    /**
     * The logged-in user's id; LISI is the only peer, and its id as a string, "1002", is the chat
     * id used throughout.
     */
    static final int ME = 1001;
    static final int LISI = 1002;
    /**
     * Static so the static favourite helper can save through it; it is reassigned in every setUp.
     */
    static ChatDAO dao;

    @Before
    public void setUp() throws Exception {
        // Clearing the DatabaseHelper singleton by reflection makes each test open a new database
        // instead of one holding rows from an earlier test.
        Field field = DatabaseHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        ECloudApp app = (ECloudApp) RuntimeEnvironment.getApplication();
        app.getLoginInfo().setUserid(ME);
        app.getLoginInfo().setUsercode("zhangsan");
        // Storage is reported as mounted, with 100000 blocks of which 50000 are free, so screens
        // that check for space before saving go ahead.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the log store that the application's start opens (lost sends and pictures are logged there)
        com.rennorex.log.LogDBService.init(app, FileHelper.ECLOUD_LOG, "log");
        // Taken after the helper reset, so the DAO works on this test's database.
        dao = ChatDAO.getInstance();
        // Puts 李四 into im_user under enterprise 1 so screens can show the peer's name; the write
        // goes through the key-opened writable database.
        DatabaseHelper.getInstance(app).getWritableDatabase(DatabaseHelper.DB_KEY)
                .execSQL("insert into im_user(user_id,username,enterpriseid) values(?,?,1)", new Object[]{LISI, "李四"});
    }

    /**
     * Builds an incoming message from 1002 to 1001. The chat time grows by 60 seconds per msgid,
     * so a higher msgid is newer: msgid 2 gives 1765850000 + 120. The attachment name is the
     * file's last path part, or null when there is no attachment.
     */
    static ChatContentModel received(long msgid, String text, int type, String attachment) {
        ChatContentModel model = new ChatContentModel();
        model.setMsgid(msgid);
        model.setChatid(String.valueOf(LISI));
        model.setUserid(LISI);
        model.setSelfid(ME);
        model.setContent(text);
        model.setContenttype(type);
        model.setAttachment(attachment);
        model.setAttachmentName(attachment == null ? null : new File(attachment).getName());
        model.setChattime(1765850000 + (int) msgid * 60);
        model.setFromToFlag(1);
        return model;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * AsyncTask's shared pool, cast so its task counters can be read.
     */
    private static final java.util.concurrent.ThreadPoolExecutor BACKGROUND =
            (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    /** Every background task started since the pool had taken the given count has ended. */
    private static boolean backgroundDoneSince(long taken) {
        long count = BACKGROUND.getTaskCount();
        return count > taken && BACKGROUND.getCompletedTaskCount() == count;
    }

    @Test
    public void chatHistoryIsSearchedByTextAndChatsAreDeleted() {
        // Three texts, two of which contain "会", the term searched below.
        dao.saveChatContent(0, received(1, "早上好", 0, null), false);
        dao.saveChatContent(0, received(2, "三点开会", 0, null), false);
        dao.saveChatContent(0, received(3, "会议室在三楼", 0, null), false);

        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        search.findViewById(R.id.search_layout).performClick();
        Activity record = started(search, com.evlenor.ecloud.im.activity.ChatContentRecordActivity.class);
        ListView history = record.findViewById(R.id.lvChatContent);
        // One row beyond the three messages is expected in the history list.
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 3, 60000));
        StartDriver.assertShown(record.findViewById(R.id.search_layout));
        record.findViewById(R.id.search_layout).performClick();
        // A plain 300 ms pause, letting the search field open before text is typed; the false
        // result is ignored.
        waitFor(() -> false, 300);
        ((EditText) record.findViewById(R.id.et_search_input)).setText("会");
        // "会" matches "三点开会" and "会议室在三楼" but not "早上好", which leaves two message rows plus the
        // extra one.
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 2, 60000));
        StartDriver.assertShown(record.findViewById(R.id.iv_clear_input), record.findViewById(R.id.tv_search_cancel));

        // the history pages of a single chat, with the load-more footer
        Activity pages = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.HistoryMessageActivity.class,
                new Intent().putExtra("chatid", "1002").putExtra("subject", "李四")).setup().get();
        ListView pageList = pages.findViewById(R.id.lvChatContent);
        // Three message rows plus the load-more footer.
        assertTrue(waitFor(() -> pageList.getAdapter().getCount() == 3 + 1, 60000));

        ChatRecordActivity chats = Robolectric.buildActivity(ChatRecordActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.lv_chat_record);
        // The wait's result is ignored; the assertion after it states the expected two rows.
        waitFor(() -> list.getAdapter().getCount() == 1 + 1, 60000);
        assertEquals(2, list.getAdapter().getCount());
        // a row opens that chat's history
        assertShown(list);
        assertFalse(list.getChildAt(0).findViewById(R.id.cb_chat_list).isShown());   // the row shows no box
        // The tap goes to the first row, which opens the history of chat "1002".
        assertTrue(StartDriver.tap(list.getChildAt(0)));
        assertEquals("1002", shadowOf(chats).getNextStartedActivity().getStringExtra("chatid"));
        // Recorded before typing, so backgroundDoneSince waits for the search this text starts.
        long taken = BACKGROUND.getTaskCount();
        ((EditText) chats.findViewById(R.id.et_search)).setText("王五");
        // the list empties at once; the search itself ends in the background before the next term is typed
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && backgroundDoneSince(taken), 60000));
        StartDriver.assertShown(chats.findViewById(R.id.iv_clear));
        ((EditText) chats.findViewById(R.id.et_search)).setText("");
        // Clearing the term brings back both rows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 60000));
        // Item id 1, with a menu info pointing at position 0, selects the context-menu action on
        // the first row; the confirm dialog follows.
        chats.onMenuItemSelected(0, new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the chat with 1002 is gone from the store.
        assertTrue(waitFor(() -> dao.getChat("1002", ME) == null, 60000));
    }

    /** 聊天记录: after the last page of one term, the first page of a new term offers the next page again. */
    @Test
    public void aNewTermAfterTheLastPageOffersMorePages() {
        // Sixty group chats with rising times: 55 subjects start with "项目组" and the last five with
        // "周会".
        for (int i = 0; i < 60; i++) {
            com.evlenor.ecloud.model.ChatModel chat = new com.evlenor.ecloud.model.ChatModel();
            chat.setChatid("g" + i);
            chat.setSelfid(ME);
            chat.setChattype(1);
            chat.setContent("你好");
            chat.setSubject((i < 55 ? "项目组" : "周会") + i);
            chat.setChattime(1765850000 + i);
            dao.saveChat(chat);
        }
        ChatRecordActivity chats = Robolectric.buildActivity(ChatRecordActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.lv_chat_record);
        // The first page holds 50 chats plus the footer.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 50 + 1, 60000));
        // Selecting item 49 scrolls the footer into the laid-out children, so the last child below
        // is the footer.
        list.setSelection(49);
        assertShown(list);
        android.view.View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(StartDriver.tap(footer));
        // Loading more brings all 60 chats, and the footer's loading part hides because no further
        // page exists.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 60 + 1, 60000));
        assertEquals(android.view.View.GONE, footer.findViewById(R.id.loadingLayout).getVisibility());
        ((EditText) chats.findViewById(R.id.et_search)).setText("项目组");
        // "项目组" matches 55 chats, so the new term's first page is again 50 plus the footer, and
        // the footer must show loading again.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 50 + 1, 60000));
        assertEquals(android.view.View.VISIBLE, footer.findViewById(R.id.loadingLayout).getVisibility());
    }

    /** 查找聊天记录: a hit row shows no check box, and a finger on a picture hit opens the picture viewer. */
    @Test
    public void aPictureHitShowsNoBoxAndATapOpensTheViewer() throws Exception {
        // Registers the fixture under the "media" authority, which the MediaStore image URI uses,
        // so picture() and the screens reach it.
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        dao.saveChatContent(0, received(1, "[图片]", 1, picture("chat", "p1.jpg")), false);
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        assertTrue(StartDriver.tap(search.findViewById(R.id.search_layout)));
        Activity record = started(search, com.evlenor.ecloud.im.activity.ChatContentRecordActivity.class);
        ListView history = record.findViewById(R.id.lvChatContent);
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 1, 60000));
        assertShown(history);
        // Child 1 is the picture message, the row after the list's first row.
        android.view.View row = history.getChildAt(1);
        assertTrue(!row.findViewById(R.id.checkbox_img).isShown());
        assertTrue(StartDriver.tap(row.findViewById(R.id.ivImageIco)));
        // started asserts that the icon tap opened ImageViewActivity.
        started(record, ImageViewActivity.class);
    }

    /** 查找聊天记录: a platform link that 李四 sent opens its page, with the sign-in only on the platform server. */
    @Test
    public void aPlatformLinkHitCarriesTheSignInOnlyToThePlatformServer() {
        // The formal profile decides which host counts as the platform server.
        ProfileManager.inst.factory(FormalProfile::new);
        // The first link points to an outside host and the second to im.corp.example:8091, the
        // host that receives the sign-in.
        dao.saveChatContent(0, received(1, "{\"type\":\"linkPLMsg\",\"title\":\"周报\",\"h5url\":\"http://news.example.org/dist/index.html#/?id=7\"}", 0, null), false);
        dao.saveChatContent(0, received(2, "{\"type\":\"linkPLMsg\",\"title\":\"周报\",\"h5url\":\"http://im.corp.example:8091/dist/index.html#/?id=7\"}", 0, null), false);
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        assertTrue(StartDriver.tap(search.findViewById(R.id.search_layout)));
        Activity record = started(search, com.evlenor.ecloud.im.activity.ChatContentRecordActivity.class);
        ListView history = record.findViewById(R.id.lvChatContent);
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 2, 60000));
        assertShown(history);
        assertTrue(StartDriver.tap(history.getChildAt(1).findViewById(R.id.chatContentCell)));
        // The outside link opens unchanged.
        assertEquals("http://news.example.org/dist/index.html#/?id=7", shadowOf(record).getNextStartedActivity().getStringExtra("url"));
        assertTrue(StartDriver.tap(history.getChildAt(2).findViewById(R.id.chatContentCell)));
        // The platform link gains the userid and secret parameters.
        assertTrue(shadowOf(record).getNextStartedActivity().getStringExtra("url").contains("&userid=1001&secret="));
    }

    /** The device's picture store: one row a picture, as the gallery screens query it. */
    public static class MediaStoreFixture extends ContentProvider {
        /**
         * An in-memory database created in onCreate, so its pictures last only as long as this
         * provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns are the ones picture() fills and the gallery screens select.
            db.execSQL("create table images(_id integer primary key, bucket_id text, bucket_display_name text,"
                    + " _display_name text, _data text, date_added integer, mime_type text, _size integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("images");
            // The URI is ignored: every query runs on the single images table, with the caller's
            // projection, selection and order and no grouping.
            return builder.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Writes a 60 by 40 JPEG at quality 90 into folder under the external files directory,
     * registers it as a MediaStore image and returns its absolute path.
     */
    public static String picture(String folder, String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        // Pictures in the same folder share a bucket id, so the gallery groups them into one
        // folder.
        values.put("bucket_id", folder.hashCode());
        values.put("bucket_display_name", folder);
        values.put("_display_name", name);
        values.put("_data", file.getAbsolutePath());
        // nanoTime rises with each call, so a picture made later counts as newer.
        values.put("date_added", System.nanoTime());
        values.put("mime_type", "image/jpeg");
        values.put("_size", file.length());
        // Inserted through the content resolver, so the row lands in MediaStoreFixture when the
        // test has registered it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Test
    public void galleryPicturesArePickedInTheirFolderPreviewedAndReturned() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        // Screenshots gets one picture and Camera two, so the gallery shows two folders.
        picture("Screenshots", "s.jpg");
        picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        GridView folders = gallery.findViewById(R.id.gallery_gridview);
        assertEquals(2, folders.getAdapter().getCount());
        assertShown(folders);
        // The first folder tile opens a grid with two pictures, which only Camera has.
        assertTrue(StartDriver.tap(folders.getChildAt(0)));
        // Each picker screen starts the next one for a result, so the intents are read from the
        // for-result queue.
        Intent folderIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        GalleryFolderListActivity folder = Robolectric.buildActivity(GalleryFolderListActivity.class, folderIntent).setup().get();
        GridView pictures = folder.findViewById(R.id.gallery_list_gridview);
        assertEquals(2, pictures.getAdapter().getCount());

        assertShown(pictures);
        // Tapping the second picture opens the preview for it.
        assertTrue(StartDriver.tap(pictures.getChildAt(1)));
        Intent previewIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get();
        assertShown(preview.findViewById(R.id.preview_select_original));
        StartDriver.tap(preview.findViewById(R.id.preview_select_check));
        // Once a picture is picked, the screen text shows "原图" with a size in K and "选择".
        assertTrue(StartDriver.screen(preview), StartDriver.screen(preview).matches(".*«原图\\(\\d+K\\)» «选择».*"));
        // Switches the app to English for a second preview built from the same intent, then
        // switches back so later tests run in Chinese.
        StartDriver.language(1);
        String english = StartDriver.screen(Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get());
        StartDriver.language(0);
        assertTrue(english, english.contains("«Original» «Select»"));
        preview.findViewById(R.id.pic_send).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result is handed to the folder screen by hand, which must then finish with
        // the picked path.
        shadowOf(folder).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(folder.isFinishing());
        ArrayList<String> paths = shadowOf(folder).getResultIntent().getStringArrayListExtra("paths");
        assertEquals(1, paths.size());

        shadowOf(gallery).receiveResult(folderIntent, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        // The gallery finishes asynchronously after taking the folder's result, so the test waits
        // for it.
        assertTrue(waitFor(gallery::isFinishing, 60000));
        // The gallery passes on exactly the paths the folder returned.
        assertEquals(paths, shadowOf(gallery).getResultIntent().getStringArrayListExtra("paths"));

        // the other picker: folders, then a folder's pictures, picked ones go back as JSON
        Activity folderPicker = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.PictureFolderActivity.class,
                new Intent().putExtra("paths", "[]")).setup().get();
        GridView media = folderPicker.findViewById(R.id.media_gv);
        // Clicking position 0 opens the first folder for a result.
        media.performItemClick(null, 0, 0);
        Intent inFolder = shadowOf(folderPicker).getNextStartedActivityForResult().intent;
        Activity folderPreview = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.PictureFolderPreviewActivity.class, inFolder).setup().get();
        GridView inFolderGrid = folderPreview.findViewById(R.id.picture_in_folder_gv);
        // The checkbox is clicked on a row built fresh by the adapter, not on a laid-out child.
        inFolderGrid.getAdapter().getView(0, null, inFolderGrid).findViewById(R.id.pictrue_cbx).performClick();
        folderPreview.findViewById(R.id.btn_cancel).performClick();
        // After btn_cancel, the folder preview's result still carries the one picked picture, and
        // the picker returns it as a JSON array of paths.
        shadowOf(folderPicker).receiveResult(inFolder, Activity.RESULT_OK, shadowOf(folderPreview).getResultIntent());
        assertEquals(1, new org.json.JSONArray(shadowOf(folderPicker).getResultIntent().getStringExtra("paths")).length());

        // a photo just taken: used as a compressed copy, the original is removed
        String photo = picture("DCIM", "photo.jpg");
        Activity shot = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.PictureActivity.class,
                new Intent().putExtra("photo_path", photo)).setup().get();
        // Using the photo returns the path of a copy; the original file must no longer exist.
        shot.findViewById(R.id.use_btn).performClick();
        String used = shadowOf(shot).getResultIntent().getStringExtra("path");
        assertTrue(new File(used).length() > 0);
        assertTrue(!new File(photo).exists());
    }

    /** A picture picked in the preview and brought back: the folder shows its size. */
    @Test
    public void aPicturePickedInThePreviewCountsInTheFolder() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        picture("Camera", "a.jpg");
        GalleryFolderListActivity folder = Robolectric.buildActivity(GalleryFolderListActivity.class,
                new Intent().putExtra("folderName", "Camera")).setup().get();
        GridView pictures = folder.findViewById(R.id.gallery_list_gridview);
        assertShown(pictures);
        assertTrue(StartDriver.tap(pictures.getChildAt(0)));
        Intent previewIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get();
        StartDriver.tap(preview.findViewById(R.id.preview_select_check));
        // The preview is closed without sending, but its result still reaches the folder screen.
        preview.finish();
        shadowOf(folder).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        String screen = StartDriver.screen(folder);
        // The folder's screen text must show the original-size label with a K value for the picked
        // picture.
        assertTrue(screen, screen.matches(".*«原图\\(\\d+K\\)».*"));
    }

    @Test
    public void chatPicturesAreBrowsedSwipedForwardedSavedAndDeleted() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        String first = picture("chat", "p1.jpg");
        String second = picture("chat", "p2.jpg");
        dao.saveChatContent(0, received(1, "[图片]", 1, first), false);
        dao.saveChatContent(0, received(2, "[图片]", 1, second), false);

        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        // The picture entry of the chat search opens the picture selector.
        search.findViewById(R.id.ll_search_pic).performClick();
        GalleryPictureSelectorActivity selector = started(search, GalleryPictureSelectorActivity.class);
        RecyclerView grid = selector.findViewById(R.id.picture_select_recycler);
        // one month header, then the newest picture first
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 60000));
        // Once both pictures are in, the selector's back button and title are on screen.
        assertShown(selector.findViewById(R.id.btn_back), selector.findViewById(R.id.top_title_tv));
        assertShown(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pic_layout));
        // Position 1 is the newest picture, the one sent second, right after the month header.
        selector.onItemClick(1);
        ImageViewActivity viewer = started(selector, ImageViewActivity.class);

        // swipe from left to right: the picture before it
        ImageSwitcher switcher = viewer.findViewById(R.id.zoomview);
        // A touch down at x 50 and up at x 400 on the same line within 10 ms is a left-to-right
        // swipe, which moves to the earlier picture.
        switcher.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        switcher.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 300, 0));
        viewer.longClick(switcher);
        // The title entry of the long-press dialog starts a screen whose "value" extra must be the
        // first picture's path, which shows the swipe moved back.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        assertEquals(first, shadowOf(viewer).getNextStartedActivity().getStringExtra("value"));
        viewer.longClick(switcher);
        // The save entry must end with the saved_photos toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_message).performClick();
        assertTrue(waitFor(() -> viewer.getString(R.string.saved_photos).equals(ShadowToast.getTextOfLatestToast()), 60000));

        // edit, pick the newest and delete it
        assertShown(selector.findViewById(R.id.function_text_button));
        // Edit mode turns item clicks into selection, so position 1 is marked instead of opened.
        selector.findViewById(R.id.function_text_button).performClick();
        selector.onItemClick(1);
        assertShown(selector.findViewById(R.id.delete_btn));
        android.view.View mark = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pic_selsector);
        assertShown(mark);
        assertTrue(mark.isSelected());
        selector.findViewById(R.id.delete_btn).performClick();
        // After confirming, the grid drops to header plus one, the picture's file is removed, and
        // the store keeps a single image message.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 60000));
        assertTrue(!new File(second).exists());
        assertEquals(1, dao.getChatContentHistoryImage("1002", ME, 1).size());
    }

    /** The chat's pictures left in edit mode: opened again, a tap on a picture shows it. */
    @Test
    public void picturesLeftInEditModeOpenAgainForViewing() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        dao.saveChatContent(0, received(1, "[图片]", 1, picture("chat", "p1.jpg")), false);
        // The same intent, with contentType 1, is used to open the selector twice.
        Intent intent = new Intent().putExtra("chatid", "1002").putExtra("contentType", 1);
        GalleryPictureSelectorActivity selector = Robolectric.buildActivity(GalleryPictureSelectorActivity.class, intent).setup().get();
        RecyclerView grid = selector.findViewById(R.id.picture_select_recycler);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 60000));
        // Edit mode is switched on and the screen closed without leaving it.
        assertTrue(StartDriver.tap(selector.findViewById(R.id.function_text_button)));
        selector.finish();

        // A new selector from the same intent must open in viewing mode, so a tap on the picture
        // starts the viewer.
        GalleryPictureSelectorActivity again = Robolectric.buildActivity(GalleryPictureSelectorActivity.class, intent).setup().get();
        RecyclerView againGrid = again.findViewById(R.id.picture_select_recycler);
        assertTrue(waitFor(() -> againGrid.getAdapter() != null && againGrid.getAdapter().getItemCount() == 2, 60000));
        assertShown(againGrid);
        assertTrue(StartDriver.tap(againGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pic_layout)));
        started(again, ImageViewActivity.class);
    }

    @Test
    public void localVideoIsPickedPlayedAndReturnedToTheChat() throws Exception {
        // The chat's video folder for zhangsan and 1002 holds one clip of 2048 zero bytes.
        File dir = new File(String.format(FileHelper.ECLOUD_VIDEO, "zhangsan", "1002"));
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        VideoActivity camera = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("videosFilePath", dir.getAbsolutePath())).setup().get();
        // The camera screen's cancel button opens the video list for a result.
        camera.findViewById(R.id.cancel_button).performClick();
        Intent listIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        VideoInfoListActivity list = Robolectric.buildActivity(VideoInfoListActivity.class, listIntent).setup().get();
        GridView grid = list.findViewById(R.id.gallery_list_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        android.view.View row = grid.getAdapter().getView(0, null, grid);
        // The play button on a row built by the adapter starts the player for that clip.
        row.findViewById(R.id.iv_video_play).performClick();
        VideoPlayerActivity player = started(list, VideoPlayerActivity.class);
        assertTrue(!player.isFinishing());
        // The checkbox on that same row picks the clip before sending.
        CheckBox check = row.findViewById(R.id.folder_list_item_check);
        check.performClick();
        list.findViewById(R.id.pic_send).performClick();
        shadowOf(camera).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(camera.isFinishing());
        // The camera screen passes the list's result on as "videopath", the clip's absolute path.
        assertEquals(clip.getAbsolutePath(), shadowOf(camera).getResultIntent().getStringExtra("videopath"));
    }

    @Test
    public void aPickedVideoDroppedFromTheListLeavesNothingToSend() throws Exception {
        File dir = new File(String.format(FileHelper.ECLOUD_VIDEO, "zhangsan", "1002"));
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "clip.mp4").toPath(), new byte[2048]);
        VideoInfoListActivity list = Robolectric.buildActivity(VideoInfoListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.gallery_list_gridview);
        // The count is taken from the list as shown, which may include other videos it finds.
        int videos = grid.getAdapter().getCount();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.folder_list_item_check).performClick();
        assertShown(list.findViewById(R.id.pic_send));
        list.findViewById(R.id.pic_preview).performClick();
        // Previewing after dropping the pick leaves one video fewer, and the send button hides.
        assertEquals(videos - 1, grid.getAdapter().getCount());
        assertFalse(list.findViewById(R.id.pic_send).isShown());
    }

    @Test
    public void aVideoPausedWhileItsScreenIsCoveredPlaysOnWhenItReturns() throws Exception {
        // Any data source reports a 60 second duration, so the player has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(
                VideoPlayerActivity.class, new Intent().putExtra("videosrcpath", "/sdcard/clip.mp4")).setup();
        // Idling lets the playback start that setup posted to the main looper run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.evlenor.ecloud.im.video.TextureVideoView video = screen.get().findViewById(R.id.movieplayerView);
        assertTrue(video.isPlaying());
        // Pausing the screen pauses playback, and resuming restarts it.
        screen.pause();
        assertFalse(video.isPlaying());
        screen.resume();
        assertTrue(video.isPlaying());
    }

    @Test
    public void voiceIsRecordedSentWithItsLengthAndPlayedToTheEnd() throws Exception {
        File dir = new File(String.format(FileHelper.ECLOUD_VOICE, "zhangsan", "1002"));
        List<String> sent = new CopyOnWriteArrayList<>();
        // The callback receives the file path, the length and the file name, which are joined with
        // ";" for checking.
        ChatRecordLongVoice recorder = new ChatRecordLongVoice(dir.getAbsolutePath(),
                (path, len, name) -> sent.add(path + ";" + len + ";" + name));
        recorder.startRecordVoice();
        // About 2.1 seconds of recording is reported with length "2".
        Thread.sleep(2100);
        recorder.stopRecodeVoice();
        assertTrue(waitFor(() -> sent.size() == 1, 60000));
        String[] voice = sent.get(0).split(";");
        assertEquals("2", voice[1]);
        // The file is named "record…" with ".amr" and lies in the folder given to the recorder.
        assertTrue(voice[2].startsWith("record") && voice[2].endsWith(".amr"));
        assertEquals(new File(dir, voice[2]).getAbsolutePath(), voice[0]);

        // released before two seconds: discarded, nothing sent
        ChatRecordLongVoice cancelled = new ChatRecordLongVoice(dir.getAbsolutePath(), (path, len, name) -> sent.add(path));
        // A 300 ms recording is closed rather than stopped.
        cancelled.startRecordVoice();
        Thread.sleep(300);
        cancelled.close();
        Thread recording = ReflectionHelpers.getField(cancelled, "voiceThread");
        // The recording thread is read by reflection so the test can wait for it to end before
        // counting.
        assertTrue(waitFor(() -> !recording.isAlive(), 60000));
        assertEquals(1, sent.size());
        // Still one sent voice and one file, so the short recording left no file behind.
        assertEquals(1, dir.listFiles().length);

        // A 2 second duration, so playback ends within the 3 seconds the looper is advanced below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<String> played = new CopyOnWriteArrayList<>();
        VoicePlayer player = VoicePlayer.getInstance();
        player.setVoiceCallback(new VoicePlayer.VoiceCallback() {
            public void onPlayCompletion(ChatContentModel m) { played.add("done " + m.getAttachment()); }
            public void onPlayError(ChatContentModel m) { played.add("error " + m.getAttachment()); }
        });
        ChatContentModel message = received(5, "", 2, voice[0]);
        player.play(message);
        // isPlaySelf is true for the message just started.
        assertTrue(player.isPlaySelf(message));
        // Advancing the looper's clock past the 2 second duration delivers completion, and the
        // player stops.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("done " + voice[0], played.get(0));
        assertTrue(!player.isPlaying());
        // A path that does not exist produces onPlayError, which is already recorded when play
        // returns.
        player.play(received(6, "", 2, "/sdcard/missing.amr"));
        assertEquals("error /sdcard/missing.amr", played.get(1));
    }

    @Test
    public void voiceWithNoPlaceForItsFileEndsWithoutSending() throws Exception {
        // a file stands where the voice folder would be made
        File blocked = File.createTempFile("voice", ".amr");
        List<String> sent = new CopyOnWriteArrayList<>();
        // The voice folder would sit under a regular file, so it can't be created.
        ChatRecordLongVoice recorder = new ChatRecordLongVoice(new File(blocked, "voice").getAbsolutePath(),
                (path, len, name) -> sent.add(path));
        recorder.startRecordVoice();
        Thread recording = ReflectionHelpers.getField(recorder, "voiceThread");
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // An uncaught exception on the recording thread is captured and must stay null, so the
        // failure has to be handled inside the recorder.
        recording.setUncaughtExceptionHandler((t, e) -> failed.set(e));
        Thread.sleep(300);
        recorder.stopRecodeVoice();
        assertTrue(waitFor(() -> !recording.isAlive(), 60000));
        assertNull(failed.get());
        assertTrue(sent.isEmpty());
    }

    /** Uploads the file to the FilesService as the chat's file upload does; gives the token once the upload ends. */
    private AtomicReference<String> upload(File file, List<Integer> progress) throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("filetype", "2");
        new FileUploader(new FileUploader.UploadListener() {
            public void onSuccess(String result) { token.set(result); }
            public void onError() { token.set("error"); }
            public void onCancel() { }
            public void onTransferred(int p) { progress.add(p); }
        }, 2, (ECloudApp) RuntimeEnvironment.getApplication()).upload(params, file.getAbsolutePath());
        assertTrue(waitFor(() -> token.get() != null, 60000));
        return token;
    }

    /** Keeps the message as my only favourite, taps its row in the favourites and opens the detail it asks for. */
    private Activity openFavourite(ChatContentModel kept) throws Exception {
        // The message is saved as a favourite of ME before the favourites screen loads.
        dao.saveCollectionContent(0, kept, ME, false);
        // The favourites screen binds the IM service, so it is made bindable first.
        StartDriver.bindable(CommunicationService.class);
        ChatCollectionActivity favourites = Robolectric.buildActivity(ChatCollectionActivity.class).setup().get();
        ListView favouriteList = favourites.findViewById(R.id.lv_collection);
        // rows counts only the wrapped adapter, so headers and footers do not count.
        assertTrue(waitFor(() -> rows(favouriteList) == 1, 60000));
        // Child 1 is the first favourite, the one after the list's header.
        assertTrue(StartDriver.tap(favouriteList.getChildAt(1).findViewById(R.id.test)));
        // The detail screen is built from the intent the favourites screen started for a result.
        return Robolectric.buildActivity(com.evlenor.ecloud.im.collection.ChatCollectionDetailsActivity.class,
                shadowOf(favourites).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void fileIsUploadedThenDownloadedWithProgressAndSentFromMyFiles() throws Exception {
        ProfileManager.inst.factory(FormalProfile::new);
        ImHttpStandIn standIn = new ImHttpStandIn(new File("stubs")).start();
        try {
            File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.txt");
            java.nio.file.Files.write(report.toPath(), "本周完成了文件服务".getBytes("UTF-8"));
            List<Integer> progress = new CopyOnWriteArrayList<>();
            // A progress report of 100 must have been seen before the token came back.
            AtomicReference<String> token = upload(report, progress);
            assertTrue(progress.contains(100));

            dao.saveChatContent(0, received(7, "[文件]", 2, null), false);
            // The chat file ties message 7 from 李四 to the uploaded token and size; it has no local
            // path, so it counts as not yet downloaded.
            ChatFileModel file = new ChatFileModel();
            file.setOwnerid(ME);
            file.setChatid("1002");
            file.setMessageid(7);
            file.setSenderid(LISI);
            file.setSenderTime(1765850420);
            file.setFileName(report.getName());
            file.setFileUrl(token.get());
            file.setFileSize((int) report.length());
            dao.saveChatFile(file);

            ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                    new Intent().putExtra("chatid", "1002")).setup().get();
            search.findViewById(R.id.ll_search_file).performClick();
            Activity chatFiles = started(search, com.evlenor.ecloud.im.activity.LocalFilesActivity.class);
            ListView chatFileList = chatFiles.findViewById(R.id.list_file);
            // The chat's file list shows the one stored file.
            assertTrue(waitFor(() -> chatFileList.getAdapter() != null && chatFileList.getAdapter().getCount() == 1, 60000));
            // its search bar opens the field with 取消; 编辑 shows the buttons for the chosen files
            StartDriver.assertShown(chatFiles.findViewById(R.id.search_layout));
            chatFiles.findViewById(R.id.search_layout).performClick();
            ((EditText) chatFiles.findViewById(R.id.et_search_input)).setText("周");
            StartDriver.assertShown(chatFiles.findViewById(R.id.iv_clear_input), chatFiles.findViewById(R.id.tv_search_cancel));
            chatFiles.findViewById(R.id.tv_search_cancel).performClick();
            // After cancelling the search, the edit button shows the download, forward and delete
            // actions.
            chatFiles.findViewById(R.id.function_text_button).performClick();
            StartDriver.assertShown(chatFiles.findViewById(R.id.tv_download), chatFiles.findViewById(R.id.tv_forwarding),
                    chatFiles.findViewById(R.id.tv_delete));

            // the file assistant's local files: all of my files
            Activity helper = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.FileHelperActivity.class).setup().get();
            helper.findViewById(R.id.local_files).performClick();
            Activity myFiles = started(helper, com.evlenor.ecloud.im.activity.LocalFilesActivity.class);
            ListView myFileList = myFiles.findViewById(R.id.list_file);
            // The file assistant's local files list all of my files, here the same single one.
            assertTrue(waitFor(() -> myFileList.getAdapter() != null && myFileList.getAdapter().getCount() == 1, 60000));

            Activity detail = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.FileHelperDetailActivity.class).setup().get();
            ListView detailList = detail.findViewById(R.id.list_file);
            assertTrue(waitFor(() -> detailList.getAdapter() != null && detailList.getAdapter().getCount() == 1, 60000));
            // one bar button: the word 批量操作, with no blank picture button beside it
            assertShown(detail.findViewById(R.id.function_text_button));
            assertTrue(!detail.findViewById(R.id.function_button).isShown());
            // a finger on the row hides no keyboard where none is open, and crashes nothing; the search bar opens the search by name
            assertTrue(StartDriver.tap(detailList.getChildAt(0)));
            assertTrue(StartDriver.tap(detail.findViewById(R.id.search_layout)));
            EditText names = detail.findViewById(R.id.et_search);
            assertShown(names);
            assertEquals("搜索文件名", names.getHint().toString());
            names.setText("月报");
            // "月报" matches no file name, so the list empties.
            assertEquals(0, detailList.getAdapter().getCount());

            FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
            ListView list = select.findViewById(R.id.list_file);
            assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 60000));
            StartDriver.assertShown(select.findViewById(R.id.search_layout));
            select.findViewById(R.id.search_layout).performClick();
            StartDriver.assertShown(select.findViewById(R.id.tv_search_cancel));
            android.view.View row = list.getAdapter().getView(0, null, list);
            // The row's open button downloads the file; status 1 in the store marks it downloaded.
            row.findViewById(R.id.btn_open).performClick();
            assertTrue(waitFor(() -> dao.getFileDownloadStatus(String.valueOf(file.getId())) == 1, 60000));
            ChatFileModel stored = dao.loadChatFile(ME).get(0);
            // The stored path now points to a file holding the uploaded text.
            assertEquals("本周完成了文件服务", new String(java.nio.file.Files.readAllBytes(new File(stored.getFilePath()).toPath()), "UTF-8"));

            // The row is built again so it reflects the downloaded state before it is picked.
            row = list.getAdapter().getView(0, null, list);
            row.performClick();
            select.findViewById(R.id.btn_send).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            // The picked file comes back as ChatContentModel items under "paths", carrying the
            // local path as attachment.
            ArrayList<ChatContentModel> sent = (ArrayList<ChatContentModel>) shadowOf(select).getResultIntent().getSerializableExtra("paths");
            assertEquals(report.getName(), sent.get(0).getAttachmentName());
            assertEquals(stored.getFilePath(), sent.get(0).getAttachment());

            // the same file kept as a favourite: a tap on its detail's «未下载» downloads it, the next one opens it
            ChatContentModel kept = received(15, "[文件]", 4, null);
            kept.setAttachmentName(report.getName());
            kept.setAttachmentUrl(token.get());
            // The size is given in bytes: 9 characters of 3 bytes each make 27.
            kept.setAttachmentSize((int) report.length());
            Activity detailOfFile = openFavourite(kept);
            android.view.View cell = detailOfFile.findViewById(R.id.chatContentCell);
            // 27 bytes is shown as "0.03KB" (27/1024 ≈ 0.026, rounded), next to "未下载".
            assertTrue(StartDriver.screen(detailOfFile), StartDriver.screen(detailOfFile).contains("«周报.txt» «0.03KB» «未下载»"));
            assertTrue(StartDriver.tap(cell));
            // on the phone's mobile network it asks first
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)));
            // After the download the cell offers "查看文件", and the next tap opens the file.
            assertTrue(waitFor(() -> StartDriver.screen(detailOfFile).contains("«查看文件»"), 60000));
            assertTrue(StartDriver.tap(cell));
            Intent opened = shadowOf(detailOfFile).getNextStartedActivity();
            // The opened intent carries a content URI that must read back the uploaded text.
            assertEquals("本周完成了文件服务", new String(detailOfFile.getContentResolver()
                    .openInputStream(opened.getData()).readAllBytes(), "UTF-8"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void receivedLocationIsShownWithMeAndARouteToIt() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The label is split at the dash into the place name and the address.
        LocationResultActivity.actionStart(chat, "22.533200", "113.936300", "深圳大学-南海大道3688号");
        Intent intent = shadowOf(chat).getNextStartedActivity();
        LocationResultActivity result = Robolectric.buildActivity(LocationResultActivity.class, intent).setup().get();
        assertEquals("深圳大学", ((TextView) result.findViewById(R.id.location_result_main)).getText().toString());
        assertEquals("南海大道3688号", ((TextView) result.findViewById(R.id.location_result_sub)).getText().toString());
        // The map's overlays are counted to follow what the screen draws.
        com.baidu.mapapi.map.BaiduMap map = ((MapView) result.findViewById(R.id.location_result_map)).getMap();
        // the place, then my own position once the location client reports it
        assertTrue(waitFor(() -> map.getOverlays().size() == 2, 60000));
        // The route button adds overlays beyond the place and my position.
        result.findViewById(R.id.location_result_guide).performClick();
        assertTrue(waitFor(() -> map.getOverlays().size() > 2, 60000));
    }

    /**
     * Like received, but with the text also set as message, and saved as a favourite of ME.
     */
    static ChatContentModel favourite(long msgid, String text, int type, String attachment) {
        ChatContentModel model = received(msgid, text, type, attachment);
        model.setMessage(text);
        dao.saveCollectionContent(0, model, ME, false);
        return model;
    }

    /**
     * Reads the count through the wrapped adapter, leaving out header and footer rows.
     */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void favouritesAreSearchedFilteredOpenedAndDeleted() throws Exception {
        StartDriver.bindable(CommunicationService.class);
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        // A text, a picture and a text favourite; only one contains "午饭".
        favourite(11, "会议纪要：周五发布", 0, null);
        favourite(12, "[图片]", 1, picture("chat", "fav.jpg"));
        favourite(13, "午饭吃什么", 0, null);

        ChatCollectionActivity favourites = Robolectric.buildActivity(ChatCollectionActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lv_collection);
        assertTrue(waitFor(() -> rows(list) == 3, 60000));
        StartDriver.assertShown(list);
        // one bar button: the word 编辑, with no blank picture button beside it
        assertShown(favourites.findViewById(R.id.function_text_button));
        assertTrue(!favourites.findViewById(R.id.function_button).isShown());
        // A favourite row shows both its tappable body and its delete button.
        StartDriver.assertShown(list.getChildAt(1).findViewById(R.id.test), list.getChildAt(1).findViewById(R.id.tv_cancel));
        // the picture's detail, and the picture opened from it
        list.getAdapter().getView(2, null, list).findViewById(R.id.test).performClick();
        Activity detail = Robolectric.buildActivity(com.evlenor.ecloud.im.collection.ChatCollectionDetailsActivity.class,
                shadowOf(favourites).getNextStartedActivityForResult().intent).setup().get();
        // The picture in the detail opens ImageViewPageActivity, which must stay open.
        detail.findViewById(R.id.ivImageIco).performClick();
        Activity page = started(detail, com.evlenor.ecloud.ImageViewPageActivity.class);
        assertTrue(!page.isFinishing());

        favourites.findViewById(R.id.search_layout).performClick();
        ((EditText) favourites.findViewById(R.id.et_search1)).setText("午饭");
        // The "午饭" search leaves one row. The image and text filters then give the row counts
        // asserted.
        assertTrue(waitFor(() -> rows(list) == 1, 60000));
        favourites.findViewById(R.id.tv_msg_image_button).performClick();
        assertTrue(waitFor(() -> rows(list) == 1, 60000));
        favourites.findViewById(R.id.tv_msg_text_button).performClick();
        assertTrue(waitFor(() -> rows(list) == 2, 60000));
        // swipe a row open and delete it
        int id = ((com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel) list.getAdapter().getItem(1)).getId();
        // The delete button on the second adapter item removes it at once, both from the list and
        // from the store.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_cancel).performClick();
        assertEquals(1, rows(list));
        assertNull(dao.getCollectionContentModel(id));
    }

    @Test
    public void favouritesClosedBeforeTheServiceAnswersCloseCleanly() throws Exception {
        StartDriver.bindable(CommunicationService.class);
        org.robolectric.android.controller.ActivityController<ChatCollectionActivity> favourites =
                Robolectric.buildActivity(ChatCollectionActivity.class).create();
        // Destroyed right after create, before any service answer, and the screen must reach the
        // destroyed state.
        favourites.destroy();
        assertTrue(favourites.get().isDestroyed());
    }

    @Test
    public void aFavouriteFileWithoutExtensionKeepsItsNameBesideAnOlderCopy() throws Exception {
        ProfileManager.inst.factory(FormalProfile::new);
        ImHttpStandIn standIn = new ImHttpStandIn(new File("stubs")).start();
        try {
            File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "README");
            java.nio.file.Files.write(notes.toPath(), "新版说明".getBytes("UTF-8"));
            AtomicReference<String> token = upload(notes, new CopyOnWriteArrayList<>());
            // an older README is already in my attachments
            File older = new File(String.format(FileHelper.ECLOUD_FILE, "zhangsan"), "README");
            older.getParentFile().mkdirs();
            java.nio.file.Files.write(older.toPath(), "旧版说明".getBytes("UTF-8"));

            ChatContentModel kept = received(16, "[文件]", 4, null);
            kept.setAttachmentName("README");
            kept.setAttachmentUrl(token.get());
            kept.setAttachmentSize((int) notes.length());
            Activity detail = openFavourite(kept);
            android.view.View cell = detail.findViewById(R.id.chatContentCell);
            assertTrue(StartDriver.tap(cell));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)));
            assertTrue(waitFor(() -> StartDriver.screen(detail).contains("«查看文件»"), 60000));
            // The new copy is saved as "README(1)" and the old one keeps its content.
            File saved = new File(older.getParentFile(), "README(1)");
            assertEquals("新版说明", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
            assertEquals("旧版说明", new String(java.nio.file.Files.readAllBytes(older.toPath()), "UTF-8"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void savingAPictureWhoseFileIsGoneSaysItFailed() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
        // This file is never created, so saving from the viewer must fail.
        File gone = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "chat/gone.jpg");
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, new Intent()
                .putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE)
                .putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, gone.getPath())
                .putExtra(ImageViewActivity.IMAGE_SOURCE_COLLECTION, 1)).setup().get();
        viewer.longClick(viewer.findViewById(R.id.zoomview));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_message).performClick();
        // Failure is reported with the saved_photos_fail toast within 20 seconds.
        assertTrue(waitFor(() -> viewer.getString(R.string.saved_photos_fail).equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void aLocationWhoseAddressEndsInADashOpens() {
        // the picker labels a place "name-address", so a place with an empty address gives "深圳大学-"
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty address part, the place name is still shown and the address line is empty.
        LocationResultActivity.actionStart(chat, "22.533200", "113.936300", "深圳大学-");
        LocationResultActivity result = Robolectric.buildActivity(LocationResultActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("深圳大学", ((TextView) result.findViewById(R.id.location_result_main)).getText().toString());
        assertEquals("", ((TextView) result.findViewById(R.id.location_result_sub)).getText().toString());
    }

    /** A chat's files searched after one of them is deleted are still only that chat's files. */
    @Test
    public void aChatsFilesSearchedAfterADeletionStayThatChats() {
        // Two files in chat 1002 and one in 1003; every name contains "周", so only the chat filter
        // keeps the 1003 file out.
        String[][] kept = {{"1002", "周报.txt"}, {"1002", "周计划.txt"}, {"1003", "周会纪要.txt"}};
        for (int i = 0; i < kept.length; i++) {
            ChatFileModel file = new ChatFileModel();
            file.setOwnerid(ME);
            file.setChatid(kept[i][0]);
            file.setMessageid(30 + i);
            file.setSenderid(LISI);
            file.setSenderTime(1765850420 + i);
            file.setFileName(kept[i][1]);
            file.setFileSize(10);
            dao.saveChatFile(file);
        }
        Activity chatFiles = Robolectric.buildActivity(com.evlenor.ecloud.im.activity.LocalFilesActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        ListView list = chatFiles.findViewById(R.id.list_file);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 60000));
        chatFiles.findViewById(R.id.function_text_button).performClick();
        // In edit mode, clicking the first row picks it; delete and the dialog's action button
        // remove it.
        list.getAdapter().getView(0, null, list).performClick();
        chatFiles.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_action).performClick();
        assertEquals(1, list.getAdapter().getCount());
        chatFiles.findViewById(R.id.search_layout).performClick();
        ((EditText) chatFiles.findViewById(R.id.et_search_input)).setText("周");
        // Searching "周" after the deletion still gives only the one file left in 1002.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** 查找聊天记录 lists, as rows, a message of a kind it does not know and a cloud file whose card does not parse. */
    @Test
    public void historyListsAnUnknownKindAndAnUnreadableCloudFile() {
        // Type 60 is a kind the list does not know, and type 9 is a cloud file whose content is
        // not a card.
        dao.saveChatContent(0, received(1, "新版本的消息", 60, null), false);
        dao.saveChatContent(0, received(2, "云盘文件", 9, null), false);
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        search.findViewById(R.id.search_layout).performClick();
        Activity record = started(search, com.evlenor.ecloud.im.activity.ChatContentRecordActivity.class);
        ListView history = record.findViewById(R.id.lvChatContent);
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 2, 60000));
        assertShown(history);
        // Checking the laid-out child count makes sure both rows were actually built, not just
        // counted by the adapter.
        assertEquals(1 + 2, history.getChildCount());
    }
}
