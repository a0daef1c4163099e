/*
 * Tests the IM's HTTP clients under Robolectric against an ImHttpStandIn started before each test.
 * Covered are platform auth and the account menu, conversation reporting and sync, group QR codes,
 * file and avatar upload, share-link SSO and the user-name lookup. The nested App is the
 * application that both test classes in this package run under: it clears process-wide leftovers
 * and installs the formal profile factory before ECloudApp.onCreate. setUp points the JVM trust
 * store at a stub keystore and logs in as user 1001, zhangsan. Each test starts an asynchronous
 * request, captures its callback into an AtomicReference and waits in await, which drains the main
 * looper between 25 ms sleeps.
 */
package com.evlenor.ecloud.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.expand.platform.MenuModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.PlatformHttpRequest;
import com.evlenor.ecloud.http.request.QrCodeCheckRequest;
import com.evlenor.ecloud.http.request.QrCodeInfoRequest;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.ShareUrlTokenRequest;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.AlbumUpLoad;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The IM's HTTP jobs against the HTTP stand-in: xservice RPC, Retrofit REST, FilesService,
 * share-link SSO and the user lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImHttpJobsTest.App.class)
public class ImHttpJobsTest {

    /** The IM application as the shell starts it: the formal profile is set before its onCreate. */
    public static class App extends ECloudApp {
        @Override
        public void onCreate() {
            // the IM alone: no shell proxy left behind by an earlier test's shell application
            com.evlenor.ecloud.link.LinkManager.implementProxy(null);
            // one log thread per application: an earlier test's may have died
            ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
            // Installed before super.onCreate, so whatever the application builds at start sees
            // the formal profile.
            ProfileManager.inst.factory(FormalProfile::new);
            // Called last so the proxy reset, the log-thread reset and the profile are all in
            // place when ECloudApp starts.
            super.onCreate();
        }
    }

    private ImHttpStandIn standIn;
    private ECloudApp app;

    @Before
    public void setUp() throws Exception {
        // HTTPS calls in this JVM verify against the stub keystore in stubs rather than the
        // default trust store.
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/eop-trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        standIn = new ImHttpStandIn(new File("stubs")).start();
        app = (ECloudApp) RuntimeEnvironment.getApplication();
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Up to 2400 rounds of idling the main looper and sleeping 25 ms, about a minute; fails with
     * "timed out" if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void platformAuthThenAccountMenu() throws Exception {
        // Emptying the token forces platformAuth to fetch a new one, and await tests for a
        // non-empty value, not just a changed one.
        RequestFactory.setPlatformToken("");
        PlatformHttpRequest.platformAuth();
        await(() -> RequestFactory.platform_token != null && RequestFactory.platform_token.length() > 0);

        AtomicReference<MenuModel> menu = new AtomicReference<>();
        // The menu request for account 20001 is sent with the token just obtained; only the
        // success handler is given.
        Net.enqueue(RequestFactory.queryPlatMenu(20001), MenuModel.class).subscribe(menu::set);
        await(() -> menu.get() != null);
        // The stub menu has three top-level entries; the first is named "最新动态" with type "view".
        assertEquals(3, menu.get().getFathermenu().size());
        assertEquals("最新动态", menu.get().getFathermenu().get(0).getName());
        assertEquals("view", menu.get().getFathermenu().get(0).getType());
    }

    @Test
    public void menuWithoutPlatformAuthIsRefused() throws Exception {
        // With no platform token, the same menu request must end in the error handler and never
        // deliver a menu.
        RequestFactory.setPlatformToken("");
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<MenuModel> menu = new AtomicReference<>();
        Net.enqueue(RequestFactory.queryPlatMenu(20001), MenuModel.class).subscribe(menu::set, error::set);
        await(() -> error.get() != null);
        assertNotNull(error.get());
        assertEquals(null, menu.get());
    }

    @Test
    public void reportedConversationComesBackInSync() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // Reports a setting change for conversation "1003" of user 1001; the callback receives the
        // server's result string.
        ReportConversationSetting.reportConversationOperate(1001, "1003", 0, "王五", 1, 0, 0, 1, 1700000300, result::set);
        await(() -> standIn.sessions.get(1001).containsKey("1003") && result.get() != null);

        AtomicReference<String> sync = new AtomicReference<>();
        // Asks for the first page of up to 30 sessions from time "0" for user 1001, read as a raw
        // String.
        Net.enqueue(RequestFactory.syncConversationReq("{\"userid\":1001,\"time\":\"0\",\"page\":0,\"num\":30}"),
                String.class).subscribe(sync::set);
        await(() -> sync.get() != null);
        JSONObject first = new JSONObject(sync.get()).getJSONArray("Sessions").getJSONObject(0);
        assertEquals("1003", first.getString("sessionid"));
        // The reported conversation comes back first in Sessions with istop 1, so the setting
        // round-trips through the server.
        assertEquals(1, first.getInt("istop"));
        // "0" is the result string the report callback is expected to deliver.
        assertEquals("0", result.get());
    }

    @Test
    public void groupQrCodeIsMadeAndChecked() throws Exception {
        AtomicReference<QrCodeInfoResModel> info = new AtomicReference<>();
        // Type 1 with the group's id asks for that group's QR code; errors are ignored, so a
        // failure ends as an await timeout.
        QrCodeInfoRequest.getInstance().getQrCodeInfo(1, "1700000000000010010", new QrCodeInfoRequest.QrcodeInfoResponseListener() {
            @Override
            public void onResponseSuccess(QrCodeInfoResModel model) {
                info.set(model);
            }

            @Override
            public void onErrorResponse(String errorMsg) {
            }
        });
        await(() -> info.get() != null);
        assertEquals("1700000000000010010", info.get().getTargetId());

        AtomicReference<String> status = new AtomicReference<>();
        // The check is made with the id the info call returned, so the two requests are chained
        // through the server.
        QrCodeCheckRequest.getInstance().qrCodeCheck(info.get().getId(), new QrCodeCheckRequest.QrCodeCheckListener() {
            @Override
            public void onSuccess(String s) {
                status.set(s);
            }

            @Override
            public void onError(String errorMsg) {
                status.set("error:" + errorMsg);
            }
        });
        await(() -> status.get() != null);
        // "1" is the status the check reports for the code just made.
        assertEquals("1", status.get());
    }

    @Test
    public void fileIsUploadedOnOneConnectionAndFoundByToken() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello file service".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "2");
        AtomicReference<String> token = new AtomicReference<>();
        new FileUploader(new FileUploader.UploadListener() {
            @Override
            public void onSuccess(String result) {
                token.set(result);
            }

            @Override
            public void onError() {
                token.set("error");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onTransferred(int progress) {
            }
        }, 2, app).upload(params, file.getAbsolutePath());
        await(() -> token.get() != null);
        // The token ends in "_2", the filetype sent in params.
        assertTrue(token.get().endsWith("_2"));
        // isFileValidInServer is called on the test thread and must find the token just issued.
        assertTrue(ChatContentDownLoad.isFileValidInServer(token.get()));
    }

    @Test
    public void avatarUploadedIsDownloaded() throws Exception {
        File image = File.createTempFile("avatar", ".jpg");
        byte[] bytes = "avatar-bytes".getBytes("UTF-8");
        Files.write(image.toPath(), bytes);
        AtomicReference<String> result = new AtomicReference<>();
        new AlbumUpLoad(new AlbumUpLoad.UploadListener() {
            @Override
            public void onSuccess(String r) {
                result.set(r);
            }

            @Override
            public void onError() {
                result.set("error");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onTransferred(int progress) {
            }
        }, app).upload("1002", "0", "0", image.getAbsolutePath());
        await(() -> result.get() != null);
        // AlbumUpLoad reports "success" as its result text.
        assertEquals("success", result.get());

        // download runs synchronously and returns true once the picture of 1002 is stored.
        assertTrue(new AlbumDownLoad(app).download(1001, 1002, 1));
        // The downloaded avatar is stored under ecloud_album as "small" followed by the user id,
        // and must equal the uploaded bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(FileHelper.ecloud_album + "small1002").toPath()));
    }

    @Test
    public void shareLinkGetsItsSsoAddress() throws Exception {
        AtomicReference<String> url = new AtomicReference<>();
        ShareUrlTokenRequest.getShareUrlToken("http://im.corp.example:8091/news/1", new ShareUrlTokenRequest.ShareListener() {
            @Override
            public void onSuccess(String u) {
                url.set(u);
            }

            @Override
            public void onFail(int code, String msg) {
                url.set("fail " + code + " " + msg);
            }
        });
        await(() -> url.get() != null);
        // The SSO address is the original URL with "?ssotoken=" appended; the URL itself is the
        // failure message.
        assertTrue(url.get(), url.get().startsWith("http://im.corp.example:8091/news/1?ssotoken="));
    }

    @Test
    public void userNameIsLookedUpByEmployeeId() throws Exception {
        AtomicReference<String> name = new AtomicReference<>();
        // the process-wide list of names already asked for still holds the lookups of earlier tests
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(UserInfoRequest.class, "userInfoRequest")).clear();
        UserInfoRequest.getUserInfo("1002", name::set);
        await(() -> name.get() != null);
        assertEquals("李四", name.get());
        // After the lookup the application also answers getSunacUsername for 1002, so the name is
        // cached there as well as passed to the callback.
        assertEquals("李四", app.getSunacUsername(1002));
    }
}
