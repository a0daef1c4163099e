package com.evlenor.ecloud.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditStatusBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupUserInfoBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.http.request.ChatControlRequest;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.contact.CommonGroupActivity;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Scan routing, chat permission requests and group join approval, from the IM's entry points to
 * the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsJobsTest.App.class)
public class ContactsJobsTest {

    /** The IM application as the shell starts it: the formal profile is set before its onCreate. */
    public static class App extends ECloudApp {
        @Override
        public void onCreate() {
            // The profile factory must be in place before super.onCreate, so the application
            // starts with FormalProfile.
            ProfileManager.inst.factory(FormalProfile::new);
            super.onCreate();
        }
    }

    /** One stand-in for the class: the HTTP client keeps its connections between tests. */
    private static ImHttpStandIn standIn;
    private Activity activity;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The relative path "stubs" is resolved against the working directory of the test run.
        standIn = new ImHttpStandIn(new File("stubs")).start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() {
        ECloudApp app = (ECloudApp) RuntimeEnvironment.getApplication();
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
        app.getLoginInfo().setLoginName("zhangsan");
        app.getLoginInfo().setLoginPassword("zs123456");
        // A bare Activity gives the IM entry points something to start screens from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2400 rounds of idling the main looper and sleeping 25 ms, about 60 seconds,
        // stopping as soon as done holds; then fails with "timed out".
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ChatControlRequest.ChatControlListener into(AtomicReference<String> result) {
        // Stores the outcome as "ok:" plus the data or "error:" plus the message, so one string
        // tells which callback ran; tests set the reference back to null before each call so await
        // waits for the new answer.
        return new ChatControlRequest.ChatControlListener() {
            @Override
            public void onSuccess(String data) {
                result.set("ok:" + data);
            }

            @Override
            public void onError(String msg) {
                result.set("error:" + msg);
            }
        };
    }

    @Test
    public void scannedDesktopCodeLogsInAtTheServer() throws Exception {
        IMManager.getInstance().handleQrCodeResult(activity, "{\"uuid\":\"4f1c2e\"}");
        await(() -> standIn.scannedLogins.containsKey("4f1c2e"));
        assertEquals("1001", standIn.scannedLogins.get("4f1c2e"));
    }

    @Test
    public void chatPermissionIsAskedForAndWithdrawn() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // User 1002 asks user 1001 for permission to chat; the call must answer with data 0 and
        // leave the message stored under "1002/1001".
        IMManager.getInstance().sendVerify(1002, 1001, "请加我", into(result));
        await(() -> result.get() != null);
        assertEquals("ok:0", result.get());
        assertEquals("请加我", standIn.pendingVerify.get("1002/1001"));

        result.set(null);
        // After user 1003's permission changes, getLimitedList must leave "1003" in IMManager's
        // static needValidList.
        IMManager.getInstance().powerChanged(1003, 1001, 0, into(result));
        await(() -> result.get() != null);
        result.set(null);
        IMManager.getInstance().getLimitedList(into(result));
        await(() -> result.get() != null);
        assertEquals("1003", IMManager.needValidList);

        result.set(null);
        // Answering for 1003 with result 2 must reach onError with "resp is error".
        IMManager.getInstance().sendVerifyResult(1003, 1001, "", 2, into(result));
        await(() -> result.get() != null);
        assertEquals("error:resp is error", result.get());
    }

    @Test
    public void joinRequestWaitsForApprovalWhenTheGroupAsksForIt() throws Exception {
        GroupAuditModel model = new GroupAuditModel();
        AtomicReference<Integer> switched = new AtomicReference<>();
        model.updateGroupCheck(1001, "1700000000000010010", false).subscribe(switched::set);
        await(() -> switched.get() != null);
        assertEquals(1, standIn.groups.get("1700000000000010010").get("check").getAsInt());

        GroupUserInfoBean user = new GroupUserInfoBean();
        user.setUserid(1004);
        user.setUsercode("zhaoliu");
        ArrayList<GroupUserInfoBean> users = new ArrayList<>();
        users.add(user);
        GroupCheckReqBean request = new GroupCheckReqBean();
        request.setGroupid("1700000000000010010");
        request.setQrcodeId("");
        request.setReason("一起做项目");
        request.setType("joinGroup");
        request.setUid(1004);
        request.setUsercode("zhaoliu");
        request.setUserList(users);
        AtomicReference<Integer> sent = new AtomicReference<>();
        model.groupCheckReq(request).subscribe(sent::set);
        await(() -> sent.get() != null);

        AtomicReference<GroupAuditStatusBean> status = new AtomicReference<>();
        // The request is still pending: audit 1 and the stored reason come back, and the group
        // keeps its three members, so 1004 was not added.
        model.groupAuditConfirmationReq(1004, "1700000000000010010").subscribe(status::set);
        await(() -> status.get() != null);
        assertEquals(1, status.get().getAudit());
        assertEquals("一起做项目", status.get().getReason());
        assertEquals(3, standIn.groups.get("1700000000000010010").getAsJsonArray("members").size());
    }

    @Test
    public void frequentGroupsComeFromTheServerIntoTheStore() throws Exception {
        // the screen binds the IM service for group titles
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        // The IM service is created by hand and its binder registered, so the screen's bind call
        // connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommunicationService.class), service.onBind(new Intent()));
        Robolectric.buildActivity(CommonGroupActivity.class).setup();
        ArrayList<GroupElement> groups = new ArrayList<>();
        await(() -> {
            // The list is emptied before each poll, so the size counts only groups from that one
            // load.
            groups.clear();
            OrganizationDAO.getInstance().loadFreqGroup(1001, groups);
            return groups.size() == 1;
        });
        assertEquals("1700000000000010010", groups.get(0).getGroupid());
        assertEquals("项目群", groups.get(0).getTitle());
    }
}
