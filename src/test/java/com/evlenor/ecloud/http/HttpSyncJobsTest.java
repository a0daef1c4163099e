package com.evlenor.ecloud.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.LoginActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.UpgradeActivity;
import com.evlenor.ecloud.ec.brower.H5FileDownload;
import com.evlenor.ecloud.function.groupmanagement.ui.CGroupManagementActivity;
import com.evlenor.ecloud.function.redpacket.model.RedPackTokeRequestModel;
import com.evlenor.ecloud.function.redpacket.model.RedTokenModel;
import com.evlenor.ecloud.http.manager.RetrofitManager;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.activity.ChatSyncConversationsActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ContactAck;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.RetrofitResModel;
import com.evlenor.ecloud.model.UserDept;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.SensitiveWordDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.ContactsFileDownload;
import com.evlenor.ecloud.utils.DatabaseDownload;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;

/**
 * FilesService resume and the contact files, the conversation sync screen, group dissolving, the
 * red-packet signature and the upgrade notes, against the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImHttpJobsTest.App.class)
public class HttpSyncJobsTest {

    private ImHttpStandIn standIn;
    private ECloudApp app;

    @Before
    public void setUp() throws Exception {
        // The stubs folder is resolved against the working directory, so the tests must run from
        // the module root.
        standIn = new ImHttpStandIn(new File("stubs")).start();
        app = (ECloudApp) RuntimeEnvironment.getApplication();
        // User 1001 and user code zhangsan drive the per-user paths: FileHelper.ECLOUD_FILE and
        // ECLOUD_VOICE are formatted with "zhangsan", and the chat checks ask for owner 1001.
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The screens bind the program's IM service. */
    static CommunicationService bindImService() {
        // Created through the service controller so onCreate has run before its binder is handed
        // out.
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        // Registers the service's own binder for its component name, so any bindService a screen
        // makes to CommunicationService connects to this instance; the instance is returned so a
        // caller can shut it down with exitApp.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommunicationService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * Polls up to 2400 times with 25 ms sleeps, about a minute in all, and idles the main looper
     * each round so handler posts from background work get delivered; if the condition is still
     * false afterwards, the assertion fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Uploads a file through FileUploader and gives its FileService token. */
    private String upload(byte[] bytes, String suffix) throws Exception {
        File file = File.createTempFile("upload", suffix);
        Files.write(file.toPath(), bytes);
        Map<String, String> params = new HashMap<>();
        // Type "2" shows up as the token's "_2" suffix, as the MD5-based token in
        // cancelledUploadGoesOnFromTheServersOffset spells out.
        params.put("filetype", "2");
        AtomicReference<String> token = new AtomicReference<>();
        new FileUploader(new FileUploader.UploadListener() {
            public void onSuccess(String result) {
                token.set(result);
            }

            public void onError() {
                token.set("error");
            }

            public void onCancel() {
            }

            public void onTransferred(int progress) {
            }
        }, 2, app).upload(params, file.getAbsolutePath());
        // The listener fires off the test thread, so the token is only read after await has seen
        // it set.
        await(() -> token.get() != null);
        return token.get();
    }

    @Test
    public void interruptedDownloadResumesFromItsPartFile() throws Exception {
        // Each of these Chinese characters and the full-width colon takes 3 bytes in UTF-8, so the
        // 9-byte prefix written below is exactly the first three characters and splits no
        // character.
        byte[] bytes = "季度报告：收入增长百分之十二".getBytes("UTF-8");
        String token = upload(bytes, ".txt");
        ChatContentModel message = new ChatContentModel();
        message.setId(7);
        message.setChatid("1002");
        message.setContenttype(4);
        // The attachment URL is the file-service token, not a full address.
        message.setAttachmentUrl(token);
        message.setAttachmentName("report.txt");
        File dir = new File(String.format(FileHelper.ECLOUD_FILE, "zhangsan"));
        dir.mkdirs();
        // Removes any complete copy left by an earlier run, so the path returned can only come
        // from this download.
        new File(dir, "report.txt").delete();
        // the first 9 bytes came before the connection broke
        Files.write(new File(dir, "report.txt_part").toPath(), java.util.Arrays.copyOf(bytes, 9));
        String done = download(message);
        // The finished file must drop the "_part" suffix and sit at the plain attachment name.
        assertEquals(new File(dir, "report.txt").getAbsolutePath(), done);
        // Comparing decoded text makes a duplicated or skipped byte range show up as visibly wrong
        // characters.
        assertEquals(new String(bytes, "UTF-8"), new String(Files.readAllBytes(new File(done).toPath()), "UTF-8"));
    }

    /** A received file whose name has no extension is saved under that name. */
    @Test
    public void fileWithoutExtensionIsDownloaded() throws Exception {
        byte[] bytes = "会议纪要".getBytes("UTF-8");
        ChatContentModel message = new ChatContentModel();
        message.setId(8);
        message.setChatid("1002");
        message.setContenttype(4);
        // An empty suffix makes the uploaded temp file extension-less as well.
        message.setAttachmentUrl(upload(bytes, ""));
        message.setAttachmentName("README");
        File dir = new File(String.format(FileHelper.ECLOUD_FILE, "zhangsan"));
        // Clears a README left from an earlier run so the saved path reflects this download.
        new File(dir, "README").delete();
        String done = download(message);
        assertEquals(new File(dir, "README").getAbsolutePath(), done);
        // A byte-for-byte check, since no partial file was seeded here.
        assertArrayEquals(bytes, Files.readAllBytes(new File(done).toPath()));
    }

    /** Downloads the message's attachment through ChatContentDownLoad; gives the saved path or "error". */
    private String download(ChatContentModel message) throws Exception {
        AtomicReference<String> done = new AtomicReference<>();
        ChatContentDownLoad download = new ChatContentDownLoad(app, app.getLoginInfo());
        download.setDownloadListener(new ChatContentDownLoad.ContentDownloadListener() {
            public void onTransferred(int current, ChatContentModel chatContent) {
            }

            public void onComplete(ChatContentModel chatContent) {
                done.set(chatContent.getAttachment());
            }

            public void onError(ChatContentModel chatContent) {
                done.set("error");
            }

            public void onPause(ChatContentModel chatContent) {
            }
        });
        // The downloader is started before the message is queued, and stopped after the result
        // arrives so its worker doesn't outlive the test.
        download.startDownload();
        download.addDownload(message);
        await(() -> done.get() != null);
        download.stopDownload();
        return done.get();
    }

    /** Records what a contact download hands on. */
    private static class Listener implements DatabaseDownload.DatabaseDownloadListener, ContactsFileDownload.DownloadListener {
        /**
         * Filled in the order batches arrive, so indexes count across all batches of one download.
         */
        final ArrayList<ChangeEmployee> users = new ArrayList<>();
        volatile String end;

        public void startDownload() {
        }

        public void onTransferred(int units) {
        }

        public void onComplete() {
        }

        public void onError() {
            end = "error";
        }

        public void onCopySuccess() {
            end = "copied";
        }

        public void onCopyFailure() {
            end = "copy failed";
        }

        public void onDeptData(ArrayList<DeptInfo> depts) {
        }

        public void onDeptUserData(ArrayList<UserDept> userDepts) {
        }

        /**
         * A null list is treated as the end of parsing; each non-null batch is appended to users.
         */
        public void onUserData(ArrayList<ChangeEmployee> list) {
            if (list == null) {
                end = "parsed";
            } else {
                users.addAll(list);
            }
        }
    }

    @Test
    public void contactDatabaseZipIsDownloadedAndUnpacked() throws Exception {
        // Remembers whether a data folder already existed, so the finally block removes only the
        // app's folder in that case and the whole data tree otherwise.
        boolean hadData = new File("data").exists();
        Listener listener = new Listener();
        // A successful download is reported through onCopySuccess, which sets end to "copied".
        new DatabaseDownload(app, listener).startDownload();
        await(() -> listener.end != null);
        assertEquals("copied", listener.end);
        // The unpacked database is looked up under a data/data/<package>/databases path relative
        // to the working directory.
        File unpacked = new File("data/data/" + app.getPackageName() + "/databases/contactdb_android");
        try {
            // Reading the database file as text is enough to find the row text "1002|lisi|李四" that
            // the stub archive carries.
            assertTrue(new String(Files.readAllBytes(unpacked.toPath()), "UTF-8").contains("1002|lisi|李四"));
        } finally {
            FileHelper.deleteDir(hadData ? new File("data/data/" + app.getPackageName()) : new File("data"));
        }
    }

    @Test
    public void contactUserFileIsParsedIntoChanges() throws Exception {
        ContactAck ack = new ContactAck();
        ack.pathUser = "http://im.corp.example:8086/download/user_1700000000.zip";
        ack.psdUser = "";
        Listener listener = new Listener();
        new ContactsFileDownload(app, listener, 3, ack).startDownload();
        await(() -> listener.end != null);
        // "parsed" is only set by the closing null batch, so reaching it means the whole file was
        // read.
        assertEquals("parsed", listener.end);
        // Index 1 is user 1002 with update type 2 and index 2 has update type 3, so both the order
        // and the per-row change type from the stub file are checked.
        assertEquals(1002, listener.users.get(1).getUserid());
        assertEquals(2, listener.users.get(1).getUpdateType());
        assertEquals(3, listener.users.get(2).getUpdateType());
    }

    @Test
    public void conversationSyncScreenRetriesAfterAFailure() throws Exception {
        standIn.stop();
        // no answer of an earlier test kept by the offline proxy
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.evlenor.ecloud.http.net.proxy.OkHttpLocalProxy.class, "LOCAL")).clear();
        // setup() takes the screen through create, start and resume, which starts the first sync
        // attempt.
        ChatSyncConversationsActivity screen = Robolectric.buildActivity(ChatSyncConversationsActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.chat_sync_status_tv);
        await(() -> status.getText().toString().equals(screen.getString(R.string.chat_sync_status_fail)));

        // Assigned back to the field so tearDown stops this new instance.
        standIn = new ImHttpStandIn(new File("stubs")).start();
        // Tapping the hint line is the retry the test checks; no new screen is built.
        screen.findViewById(R.id.chat_sync_hint_tv).performClick();
        await(() -> status.getText().toString().equals(screen.getString(R.string.chat_sync_status_success)));
        // A successful sync must have stored both the one-to-one chat with 1002 and the group chat
        // for owner 1001.
        assertTrue(ChatDAO.getInstance().existChat("1002", 1001));
        assertTrue(ChatDAO.getInstance().existChat("1700000000000010010", 1001));
    }

    @Test
    public void groupIsDissolvedAfterTheCountdown() throws Exception {
        // chatType 1 opens the management screen for a group rather than a single chat.
        ActivityController<CGroupManagementActivity> controller = Robolectric.buildActivity(CGroupManagementActivity.class,
                new Intent(app, CGroupManagementActivity.class).putExtra("chatId", "1700000000000010010").putExtra("chatType", 1)).setup();
        CGroupManagementActivity screen = controller.get();
        // mTvGroupDissolve is read straight from the screen's field to tap it.
        screen.mTvGroupDissolve.performClick();
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok);
        // Right after the dialog opens, the confirm button is not yet clickable, because the
        // countdown is still running.
        assertFalse(ok.isClickable());
        // Advances the main looper's clock by 11 seconds, which must cover the countdown before
        // the confirm tap will work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        ok.performClick();
        await(() -> !standIn.groups.containsKey("1700000000000010010"));
        await(screen::isFinishing);
        // The result intent must carry IS_CHANGE true so the caller knows to refresh.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(CGroupManagementActivity.IS_CHANGE, false));
    }

    @Test
    public void redPacketSignatureIsIssuedForTheUser() throws Exception {
        RedPackTokeRequestModel model = new RedPackTokeRequestModel();
        model.setUserid(1001L);
        model.setTerminal(1);
        // execute() runs the Retrofit call synchronously on the test thread, so no await is
        // needed.
        RetrofitResModel<RedTokenModel> res = RetrofitManager.getInstance(HostType.HOME_REST).requestRedPacketToken(model).execute().body();
        // Status 0 is the success code asserted for this reply.
        assertEquals(0, res.getStatus().intValue());
        // expire is a time in seconds; multiplying it by 1000 makes it comparable with
        // currentTimeMillis, and it must lie in the future.
        assertTrue(res.getResult().getExpire() * 1000 > System.currentTimeMillis());
        // The signature must be exactly 32 characters long.
        assertEquals(32, res.getResult().getSign().length());
    }

    @Test
    public void h5VoiceIsDownloadedByItsToken() throws Exception {
        String token = upload("amr-voice".getBytes("UTF-8"), ".amr");
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add(token);
        // The voice download gets its token list up front; addDownload below names only the kind
        // of job.
        H5FileDownload download = new H5FileDownload(app, app.getLoginInfo(), "", 2, 1002, tokens);
        AtomicReference<String> done = new AtomicReference<>();
        download.setDownloadListener(new H5FileDownload.ContentDownloadListener() {
            public void onComplete(String complete) {
                done.set(complete);
            }

            public void onTransferred(int progress, String progressStr) {
            }

            public void onError(String error) {
                done.set(error);
            }
        });
        download.startDownload();
        download.addDownload("voice");
        await(() -> done.get() != null);
        download.stopDownload();
        // onComplete reports the literal "onComplete", while onError passes its own text, so this
        // equality separates success from failure.
        assertEquals("onComplete", done.get());
        // The voice lands in the ECLOUD_VOICE folder for zhangsan and chat 1002, named after the
        // token with ".amr" appended.
        assertEquals("amr-voice", new String(Files.readAllBytes(
                new File(String.format(FileHelper.ECLOUD_VOICE, "zhangsan", 1002) + token + ".amr").toPath()), "UTF-8"));
    }

    @Test
    public void loginFetchesTheSensitiveWords() throws Exception {
        // Clears the IMManager singleton so the login below runs on a fresh manager.
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        // the words stored by an earlier test's login don't count
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setField(SensitiveWordDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        // A socket IM server scripted by stubs/im-server.txt on ports 9002 and 9003, started
        // before the service binds.
        ImServer server = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        server.start();
        CommunicationService service = bindImService();
        try {
            // The manager is given an activity before initIMManager is called.
            IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
            IMManager.getInstance().initIMManager(app, "zhangsan", "zs123456", null);
            // Waits on one word, then asserts a second, so the whole word list must have been
            // stored, not just its first entry.
            await(() -> SensitiveWordDAO.getInstance().getSensitiveWords().contains("诈骗"));
            assertTrue(SensitiveWordDAO.getInstance().getSensitiveWords().contains("赌博"));
        } finally {
            // Both the IM server and the service are shut down even when an assertion fails, so
            // later tests can reuse the ports.
            server.stop();
            service.exitApp();
        }
    }

    /** The login screen offers a newer version with the server's notes; taking it downloads the package and opens the installer. */
    @Test
    public void loginScreenOffersANewerVersionWithTheServersNotes() throws Exception {
        // The login screen binds the IM service when it starts, so the binding is registered
        // before the screen is built.
        bindImService();
        // The extras announce version "2.05.00" and the package URL, which makes the screen offer
        // the upgrade.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("upgradever", "2.05.00").putExtra("upgradeurl", "http://files.example/download/ecloud.apk")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The expected message is the upgrade hint, the content label and the server's notes
        // joined with \r\n breaks.
        assertEquals(app.getString(R.string.upgrade_hint) + app.getString(R.string.update_content)
                        + "\r\n版本 2.4.2\r\n1. 修复已知问题\r\n2. 优化消息同步",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The package is downloaded in the background, so the installer intent only shows up after
        // waiting.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        // The installer receives a content URI rather than a file path.
        assertEquals("content", install.getData().getScheme());
        // The bytes served through the content resolver must equal the stub package file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/im-packages/ecloud.apk").toPath()),
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void upgradeScreenShowsTheServersNotes() throws Exception {
        // setOptVersionDesc gives the URL of the notes that the upgrade screen fetches.
        app.setOptVersionDesc("http://files.example/android.txt");
        bindImService();
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        TextView notes = screen.findViewById(R.id.upgrade_msg_text);
        await(() -> notes.getText().length() > 0);
        // The same notes text as in the login dialog, but without the hint and label in front.
        assertEquals("\r\n版本 2.4.2\r\n1. 修复已知问题\r\n2. 优化消息同步", notes.getText().toString());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An upload cancelled after its first kilobyte is sent again and goes on from the offset the server holds. */
    @Test
    public void cancelledUploadGoesOnFromTheServersOffset() throws Exception {
        // 64 KiB of content in which byte i is (i*31 + i/1024) cut to a byte. The i/1024 term
        // changes per kilobyte: byte 0 is 0, but byte 1024 is (31744+1) mod 256 = 1. A resume from
        // the wrong offset therefore changes the content.
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + i / 1024);
        File file = File.createTempFile("report", ".bin");
        Files.write(file.toPath(), bytes);
        // The expected token is the lowercase MD5 of the whole content as 32 hex characters plus
        // "_2". BigInteger(1, …) keeps the value positive, and %032x keeps leading zero bytes.
        String token = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))) + "_2";
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "2");
        AtomicReference<String> end = new AtomicReference<>();
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        // A one-slot array lets the anonymous listener reach the uploader and clear it, so the
        // cancel below happens at most once.
        FileUploader[] uploader = new FileUploader[1];
        FileUploader.UploadListener listener = new FileUploader.UploadListener() {
            public void onSuccess(String result) {
                end.set(result);
            }

            public void onError() {
                end.set("error");
            }

            public void onCancel() {
            }

            public void onTransferred(int p) {
                progress.add(p);
                // The cancel fires only on the first progress report, only while no result has
                // arrived, and only while the slot still holds the first uploader.
                if (progress.size() == 1 && end.get() == null && uploader[0] != null) {
                    // the user cancels while the first kilobyte is on its way
                    FileUploader cancelled = uploader[0];
                    uploader[0] = null;
                    cancelled.cancel();
                }
            }
        };
        uploader[0] = new FileUploader(listener, 2, app);
        uploader[0].upload(params, file.getAbsolutePath());
        // The cancelled upload is expected to report onError; onCancel leaves end untouched.
        await(() -> "error".equals(end.get()));
        String query = "http://chat.example:8086/FilesService/download/?token=" + token + "&act=q";
        await(() -> {
            try {
                // Done once the server holds exactly 1024 bytes. A failed fetch or unparsable
                // reply counts as not yet, so polling goes on.
                return new JSONObject(new String(fetch(query), "UTF-8")).getInt("uploadsize") == 1024;
            } catch (Exception e) {
                return false;
            }
        });

        // Resets the shared state the same listener writes to. uploader[0] is already null, so the
        // second upload never cancels itself.
        end.set(null);
        progress.clear();
        new FileUploader(listener, 2, app).upload(params, file.getAbsolutePath());
        await(() -> end.get() != null);
        assertEquals(token, end.get());
        // the resumed upload counts the kilobyte the server already held
        assertEquals(3, progress.get(0).intValue());
        // Downloading by token must return the content unchanged, so the resumed part joined onto
        // the held kilobyte at the right place.
        assertArrayEquals(bytes, fetch("http://chat.example:8086/FilesService/download/?token=" + token));
    }
}
