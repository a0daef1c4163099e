/*
 * Drives contact and group flows on Robolectric after the shell starts. Most tests log in as user
 * 1001, then use StartDriver's next, click, tap, screen and waitFor to move through screens.
 * Results are checked in the ImServer's group table, the ImHttpStandIn's groups map, ChatDAO and
 * frames read from raw clients. RawImClient sessions act as other users: they send encoded Out00xx
 * frames and wait for incoming frames by type with next(n). The helpers pick, search, plus,
 * qrCode, lisisGroup and newGroupChat build the common starting states, and most asynchronous
 * checks wait up to 60000.
 */
package com.evlenor.ecloud.contacts;

import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.click;
import static com.ixvenor.EOP.StartDriver.next;
import static com.ixvenor.EOP.StartDriver.run;
import static com.ixvenor.EOP.StartDriver.screen;
import static com.ixvenor.EOP.StartDriver.tap;
import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.evlenor.ecloud.AlbumViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0047;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0051;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0057;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0061;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.function.groupmanagement.ui.CGroupManagementActivity;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.function.scangroup.model.QrCodeConfirmAddModel;
import com.evlenor.ecloud.function.scangroup.ui.GroupQrCodeActivity;
import com.evlenor.ecloud.function.scangroup.ui.QrCodeConfirmAddActivity;
import com.evlenor.ecloud.http.net.NetException;
import com.evlenor.ecloud.http.request.QrCodeInfoRequest;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ChatInfoActivity;
import com.evlenor.ecloud.im.activity.ChatMemberSearchActivity;
import com.evlenor.ecloud.im.activity.ContactProxyActivity;
import com.evlenor.ecloud.im.activity.ContactSelectActivity;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.GroupManagerChooseActivity;
import com.evlenor.ecloud.im.activity.PublicDetailActivity;
import com.evlenor.ecloud.im.contact.ContactGroupActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.CurrentChat;
import com.evlenor.ecloud.link.proxy.UserProxy;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.im.ImServer;

/** Contact and group jobs after the shell's login and the IM login, against the IM and IM HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class GroupJobsTest {
    /** The group that both stand-ins hold (项目群: 张三 its manager, 李四, 王五). */
    private static final String GROUP = "1700000000000010010";

    private Application app;
    /**
     * A fresh session per test instance; setUp starts it but does not log in, so each test logs in
     * as the user it needs.
     */
    private final ShellImSession shell = new ShellImSession();
    private ImServer im;
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Unlike setUp in the scanner tests, this waits for no organization sync; tests that need
        // synced data wait for it themselves.
        shell.start(app, true);
        im = shell.im;
        http = shell.http;
    }

    @After
    public void tearDown() {
        shell.stop();
    }

    /**
     * Every login goes through the shared shell, which keeps the server session tied to the app
     * under test.
     */
    private void imLogin(String name, String password, int userid) {
        shell.imLogin(app, name, password, userid);
    }

    /** Picks people through the host's UserProxy as OrgActivity hands them over; returns the chat it opens. */
    private Activity pick(Integer... users) throws Exception {
        // A bare activity serves only as the context for the contact-result call; the result
        // callback is ignored.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ids go in as given. Order does not decide the chat: the same three ids in another
        // order reopen an existing group, and two ids open a single chat.
        IMManager.getInstance().notifyContactResult(host, new ArrayList<>(Arrays.asList(users)), r -> { });
        return next(5000);
    }

    /** The group's QR code as the IM HTTP side answers it. */
    private static QrCodeInfoResModel qrCode(String groupId) {
        // Holds whatever the success callback hands back. Errors are ignored, so a failed request
        // shows up only as the 60-second wait failing.
        AtomicReference<QrCodeInfoResModel> code = new AtomicReference<>();
        QrCodeInfoRequest.getInstance().getQrCodeInfo(1, groupId, new QrCodeInfoRequest.QrcodeInfoResponseListener() {
            @Override
            public void onResponseSuccess(QrCodeInfoResModel model) {
                code.set(model);
            }

            @Override
            public void onErrorResponse(String errorMessage) {
            }
        });
        assertTrue(waitFor(() -> code.get() != null, 60000));
        return code.get();
    }

    private static void search(Activity org, String name) {
        EditText search = org.findViewById(com.sunac.EOP.R.id.checked_edittext);
        search.setText(name);
        // Only an Enter key-down is dispatched; that alone starts the search in the picker.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = org.findViewById(com.sunac.EOP.R.id.search_list);
        // Requires exactly one hit, so each name searched must match a single person; zero or
        // several hits fail after 60000.
        assertTrue(waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 60000));
        assertShown(found);
        assertShown(found.getChildAt(0).findViewById(com.sunac.EOP.R.id.contact_item_name));
        // Tapping the single row adds that person to the picker's choice, and picks from
        // successive searches add up.
        assertTrue(tap(found.getChildAt(0)));
    }

    @Test
    public void contactProfileLeadsToTheHostDetailChatCallAndAvatar() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        // the profile hands over to the host's detail screen and closes before it shows
        Activity view = Robolectric.buildActivity(ContactViewActivity.class, new Intent().putExtra("userid", 1002)).create().get();
        assertTrue(view.isFinishing());
        Activity detail = next(3000);
        assertTrue(detail instanceof UserDetailActivity);
        // screen() renders visible texts as «…» separated by spaces, so this checks name, login
        // and phone appear in that order.
        assertTrue(screen(detail).contains("«李四» «lisi» «13800001002»"));
        click(detail, com.sunac.EOP.R.id.user_detail_call);
        // The call button starts an intent whose data is a tel: URI built from the phone number.
        assertEquals("tel:13800001002", shadowOf(app).getNextStartedActivity().getDataString());
        click(detail, com.sunac.EOP.R.id.user_detail_send_msg);
        Activity chat = next(3000);
        assertEquals("1002", chat.getIntent().getStringExtra("chatid"));
        assertEquals("李四", chat.getIntent().getStringExtra("subject"));

        // The logo on the public detail screen opens the album screen, which shows the chat's
        // subject.
        Activity publicDetail = Robolectric.buildActivity(PublicDetailActivity.class,
                new Intent().putExtra("chatid", "1003").putExtra("subject", "王五")).setup().get();
        click(publicDetail, R.id.iv_contact_logo);
        Activity album = next(3000);
        assertTrue(album instanceof AlbumViewActivity);
        assertTrue(screen(album).contains("«王五»"));
    }

    @Test
    public void peoplePickedFromTheChatMenuStartAGroupAtTheServer() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        // Waits for a frame of type 22 before going on, so the later next(49) reads the group
        // notice.
        lisi.next(22);
        IMManager.getInstance().setHasIM(true);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment fragment = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        run(300);
        ReflectionHelpers.callInstanceMethod(fragment, "call");
        ListView menu = ReflectionHelpers.getField(fragment, "foldListView");
        // Menu item 1 opens the host's organization picker, whereas item 0 opens the scanner.
        menu.performItemClick(null, 1, 1);
        Activity org = next(3000);
        assertTrue(org instanceof OrgActivity);
        search(org, "lisi");
        search(org, "wangwu");
        click(org, com.sunac.EOP.R.id.org_confirm);

        Activity chat = next(5000);
        String groupid = chat.getIntent().getStringExtra("chatid");
        assertEquals(1, chat.getIntent().getIntExtra("chattype", 0));
        // The new group's name joins the members' names with commas in id order, and the server
        // stores members sorted as 1001, 1002, 1003.
        assertEquals("张三,李四,王五", im.groups.groups.get(groupid).name);
        assertEquals("[1001, 1002, 1003]", im.groups.groups.get(groupid).members.toString());
        assertEquals(3, ChatDAO.getInstance().getChatMemberCount(groupid));
        assertTrue(org.isFinishing());
        // it reaches lisi's phone as a new group (49) before any message
        assertEquals(groupid, new String(lisi.next(49), 12, 20).trim());

        // the same people again open the group they have; two people open a single chat
        assertEquals(groupid, pick(1003, 1001, 1002).getIntent().getStringExtra("chatid"));
        Activity single = pick(1001, 1003);
        assertEquals("1003", single.getIntent().getStringExtra("chatid"));
        assertEquals(0, single.getIntent().getIntExtra("chattype", -1));
        // The server's table still holds three groups after both picks, so neither the repeated
        // pick nor the two-person pick added one.
        assertEquals(3, im.groups.groups.size());
    }

    @Test
    public void contactPickersAddMembersAndHandBackTheChoice() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        String groupid = pick(1001, 1002, 1003).getIntent().getStringExtra("chatid");
        // the IM's own picker, as the member screen opens it to add people to a group
        Activity select = Robolectric.buildActivity(ContactSelectActivity.class, new Intent()
                .putExtra("chattype", 1).putExtra("origin", ContactSelectActivity.ORIGIN_CHAT).putExtra("value", groupid)).setup().get();
        ((EditText) select.findViewById(R.id.et_search)).setText("赵六");
        assertTrue(tap(select.findViewById(R.id.cancel_button)));
        View progress = select.findViewById(R.id.loading_progress);
        ListView list = select.findViewById(R.id.lvContactView);
        // The wait ends only when loading has hidden its progress view and the search has left
        // exactly one row.
        assertTrue(waitFor(() -> progress.getVisibility() == View.GONE && list.getAdapter().getCount() == 1, 60000));
        assertShown(list);
        // the search's row shows the name and department beside the avatar, and a tap on it picks him
        View row = list.getChildAt(0);
        assertShown(row.findViewById(R.id.tv_user_name), row.findViewById(R.id.tv_dept_name));
        assertTrue(tap(row));
        assertTrue(tap(select.findViewById(R.id.btn_ok)));
        // Confirming adds user 1004 at the server before the picker finishes, so the member check
        // can pass ahead of the finish check.
        assertTrue(waitFor(() -> im.groups.groups.get(groupid).members.contains(1004), 60000));
        assertTrue(waitFor(select::isFinishing, 60000));

        // the proxy screen hands back what the host's picker chose
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 and the preselected 1001 go to the proxy, which opens the host's picker
        // through next.
        ContactProxyActivity.launchForResult(host, new ArrayList<>(Arrays.asList(1001)), 7);
        Intent proxyIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity proxy = Robolectric.buildActivity(ContactProxyActivity.class, proxyIntent).setup().get();
        Activity org = next(3000);
        search(org, "lisi");
        search(org, "wangwu");
        click(org, com.sunac.EOP.R.id.org_confirm);
        assertTrue(proxy.isFinishing());
        // The handed-back list is the preselected id followed by the picks in search order; the
        // extra key is read exactly as the code spells it.
        assertEquals(Arrays.asList(1001, 1002, 1003),
                shadowOf(proxy).getResultIntent().getIntegerArrayListExtra("seleceted_group_member"));
    }

    @Test
    public void aGroupRowOnTheMessageTabOpensTheChat() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        String groupid = pick(1001, 1002, 1003).getIntent().getStringExtra("chatid");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        assertTrue(waitFor(() -> !((List<?>) ReflectionHelpers.getField(conversations, "listData")).isEmpty(), 60000));
        ((ListView) main.findViewById(R.id.lv_conversation)).performItemClick(null, 1, 1);
        Activity chat = next(3000);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(groupid, chat.getIntent().getStringExtra("chatid"));
    }

    @Test
    public void aGroupFromCommonGroupsOpensWithItsNameAndMembers() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity groups = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
        click(groups, R.id.common_group_view);
        Activity common = next(3000);
        assertTrue(waitFor(() -> screen(common).contains("«项目群»") && ChatDAO.getInstance().getChatMemberCount(GROUP) == 3, 60000));
        RecyclerView list = common.findViewById(R.id.common_group_rv);
        // Forces the RecyclerView to lay out its rows; without a layout pass getChildAt(0) would
        // return null.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Activity chat = next(3000);
        assertTrue(chat instanceof ChatActivity);
        // The chat title is the group name followed by its member count in parentheses.
        assertTrue(screen(chat).contains("«项目群(3)»"));
    }

    @Test
    public void groupListsComeFromAndGoToTheServer() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        String groupid = pick(1001, 1002, 1004).getIntent().getStringExtra("chatid");
        Activity info = Robolectric.buildActivity(ChatInfoActivity.class, new Intent().putExtra("chatid", groupid)
                .putExtra("chattype", 1).putExtra("subject", "讨论组")).setup().get();
        run(300);
        // Marks the new group as a common group, so the common list must show it beside 项目群.
        click(info, R.id.add_contact_status_view);

        // the IM keeps 项目群 as a fixed group; the server says it is a department group
        HashMap<String, Integer> me = new HashMap<>();
        me.put("userid", 1001);
        me.put("usertype", 1);
        // Stores GROUP locally as fixed, with only 1001 as its member. The department screen shows
        // it while the fixed screen does not, so the lists follow the server rather than this
        // local record.
        OrganizationDAO.getInstance().createFixedGroup(1001, GROUP, "项目群", "", 1700000000, 1, new ArrayList<>(Arrays.asList(me)));
        Activity groups = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
        click(groups, R.id.common_group_view);
        Activity common = next(3000);
        assertTrue(waitFor(() -> screen(common).contains("«讨论组» «项目群»"), 60000));
        click(groups, R.id.fix_group_view);
        Activity fixed = next(3000);
        click(groups, R.id.department_group_view);
        Activity department = next(3000);
        assertTrue(waitFor(() -> screen(department).contains("«项目群»"), 60000));
        // Read without a wait; by now the department wait has passed, so the fixed screen has had
        // the same time to load.
        assertFalse(screen(fixed).contains("项目群"));
    }

    @Test
    public void groupMembersAreSearchedEditedAndTheManagerHandedOver() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        String groupid = pick(1001, 1002, 1003).getIntent().getStringExtra("chatid");
        Activity search = Robolectric.buildActivity(ChatMemberSearchActivity.class, new Intent().putExtra("chatid", groupid)
                .putExtra("chattype", 1).putExtra("subject", "聊天成员").putExtra("membersize", 3)).setup().get();
        EditText input = search.findViewById(R.id.et_search_input);
        assertShown(input, search.findViewById(R.id.tv_search_cancel));
        input.setText("李");
        // The IME search action starts the member search; the screen must end with the single hit.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> screen(search).endsWith("«李四»"), 60000));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinkManager.getUserProxy().toContactBookForResult(host, 10, false, new ArrayList<>(Arrays.asList(1001, 1002, 1003)),
                new CurrentChat(groupid, Arrays.asList(1001, 1002, 1003)), 112);
        AtomicReference<Integer> edited = new AtomicReference<>();
        // The callback gets 0 on success. The server's member list is updated by then, while the
        // local member count is checked separately with a wait.
        LinkManager.getUserProxy().editGroupMember(host, 1001, Arrays.asList(1001, 1002, 1003, 1004), edited::set);
        assertTrue(waitFor(() -> edited.get() != null, 60000));
        assertEquals(0, edited.get().intValue());
        assertEquals("[1001, 1002, 1003, 1004]", im.groups.groups.get(groupid).members.toString());
        assertTrue(waitFor(() -> ChatDAO.getInstance().getChatMemberCount(groupid) == 4, 60000));

        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        lisi.next(22);
        // This screen reads the camel-case keys chatId and chatType, not the chatid and chattype
        // used by the chat screens.
        Intent handOver = new Intent().putExtra("chatId", groupid).putExtra("chatType", 1);
        Activity left = Robolectric.buildActivity(GroupManagerChooseActivity.class, handOver).setup().get();
        // Leaving through back must not change the creator at the server.
        assertTrue(tap(left.findViewById(R.id.btn_back)));   // «返回» leaves, the manager unchanged
        assertTrue(left.isFinishing());
        assertEquals(1001, im.groups.groups.get(groupid).creator);
        Activity choose = Robolectric.buildActivity(GroupManagerChooseActivity.class, handOver).setup().get();
        ListView list = choose.findViewById(R.id.member_list_lv);
        // Four members minus the current manager give three rows.
        assertEquals(3, list.getAdapter().getCount());   // the members but the manager
        View box = list.getChildAt(0).findViewById(R.id.rb_item);   // a finger on the row's box picks it
        assertShown(box);
        // The tap goes to the row's radio box, and the first row is user 1002, who becomes the
        // creator.
        assertTrue(tap(box));
        assertTrue(tap(choose.findViewById(R.id.function_text_button)));   // «完成»
        assertTrue(waitFor(choose::isFinishing, 60000));
        assertEquals(1002, im.groups.groups.get(groupid).creator);
        assertTrue(waitFor(() -> ChatDAO.getInstance().getCreatorId(groupid) == 1002, 60000));
        // lisi's phone is told of its new manager (59: editor 4, groupid 20, type 1, time 4, count 2, users 4 each)
        ByteBuffer notice = ByteBuffer.wrap(lisi.next(59));
        assertEquals(4, notice.get(32));
        assertEquals(1002, notice.getInt(39));
    }

    @Test
    public void aGroupThatAColleagueHandsOverOnHerPhoneHasItsNewManagerInTheApp() throws Exception {
        String groupid = "1700000000000010040";
        // Logs in as 1001 and has another account create a group in which it is the creator.
        RawImClient lisi = lisisGroup(groupid);
        assertTrue(waitFor(() -> ChatDAO.getInstance().getCreatorId(groupid) == 1002, 60000));
        // The Out0057 frame with type 4 and user 1001 makes 1001 the creator; no chat message is
        // written, as the zero count shows.
        lisi.send(new Out0057(1002, groupid, 4, new int[]{1001}).encode());
        assertTrue(waitFor(() -> ChatDAO.getInstance().getCreatorId(groupid) == 1001, 60000));
        assertEquals(0, im.messageCount());
    }

    @Test
    public void dissolvingAGroupWaitsForTheCountdown() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        lisi.next(22);
        Activity management = Robolectric.buildActivity(CGroupManagementActivity.class, new Intent()
                .putExtra("chatId", GROUP).putExtra("chatType", 1)).setup().get();
        click(management, R.id.group_dissolve);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.tv_ok);
        // The confirm button starts with a 10-second countdown in its label and cannot be clicked.
        assertEquals("确定 (10S)", ok.getText().toString());
        assertFalse(ok.isClickable());
        // Moves the main looper's clock 11 seconds ahead, one past the countdown, so its last tick
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("确定", ok.getText().toString());
        assertTrue(ok.isClickable());
        ok.performClick();
        assertTrue(waitFor(management::isFinishing, 60000));
        assertFalse(http.groups.containsKey(GROUP));
        // The management screen reports a change to its caller through IS_CHANGE.
        assertTrue(shadowOf(management).getResultIntent().getBooleanExtra(CGroupManagementActivity.IS_CHANGE, false));
        // the IM server drops it too and tells each member that it is out of the group
        assertFalse(im.groups.groups.containsKey(GROUP));
        byte[] notice = lisi.next(91);
        // In the type-91 frame, the int at offset 8 is the receiving user 1002, and bytes 16 to 34
        // hold the 19-digit group id.
        assertEquals(1002, ByteBuffer.wrap(notice).getInt(8));
        assertEquals(GROUP, new String(notice, 16, 19));
    }

    @Test
    public void aGroupMadeInTheAppHasItsApprovalSwitchAndQrCode() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        String groupid = pick(1001, 1002, 1003).getIntent().getStringExtra("chatid");
        // the group is made at the server before its management opens
        assertTrue(waitFor(() -> im.groups.groups.containsKey(groupid), 60000));
        Activity management = Robolectric.buildActivity(CGroupManagementActivity.class, new Intent()
                .putExtra("chatId", groupid).putExtra("chatType", 1)).setup().get();
        // Tapping the approval switch sends the setting to the server; success shows as a toast,
        // and the server stores check as 1.
        click(management, R.id.group_invitation_confirm_tb);
        // the screen's own load of the switch may answer after the tap; the server's answer to the tap is told
        assertTrue(waitFor(() -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertEquals(1, http.groups.get(groupid).get("check").getAsInt());
        // Fetching the group's QR info must succeed for a group made in the app.
        qrCode(groupid);
    }

    @Test
    public void aRequestTheServerRefusesEndsOnItsErrorPath() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        GroupCheckReqBean request = new GroupCheckReqBean();
        // A group id the server does not know, so the request ends in onError with a NetException
        // rather than in onNext.
        request.setGroupid("1700000000000099999");
        request.setType(GroupAuditModel.INVITE_GROUP);
        request.setUid(1001);
        request.setUserList(new ArrayList<>());
        AtomicReference<Throwable> failed = new AtomicReference<>();
        new GroupAuditModel().groupCheckReq(request).subscribe(result -> { }, failed::set);
        assertTrue(waitFor(() -> failed.get() != null, 60000));
        // The failure's text is the assertion message, so an unexpected exception type shows what
        // arrived.
        assertTrue(String.valueOf(failed.get()), failed.get() instanceof NetException);
    }

    @Test
    public void groupQrCodeIsShownAndOpensTheChatForAMember() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        // Loads GROUP's info and members into the local store before the chat info screen reads
        // them.
        new QrCodeConfirmAddModel().updateGroupInfo(app, GROUP);
        assertTrue(waitFor(() -> ChatDAO.getInstance().getChatMemberCount(GROUP) == 3, 60000));
        Activity info = Robolectric.buildActivity(ChatInfoActivity.class, new Intent().putExtra("chatid", GROUP)
                .putExtra("chattype", 1).putExtra("subject", "项目群")).setup().get();
        run(300);
        click(info, R.id.chat_group_qrcode);
        Activity qr = next(3000);
        assertTrue(qr instanceof GroupQrCodeActivity);
        assertShown(qr.findViewById(R.id.function_button));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.group_qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded QR text is JSON carrying the group id; for a member, handling it opens the
        // group chat directly.
        assertTrue(text, text.contains("\"groupId\":\"" + GROUP + "\""));

        IMManager.getInstance().handleQrCodeResult(qr, text);
        Activity chat = next(3000);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(GROUP, chat.getIntent().getStringExtra("chatid"));
    }

    @Test
    public void scannedGroupCodeAsksToJoin() throws Exception {
        // User 1004 is not in GROUP, so the scanned code leads to the join-confirm screen rather
        // than to the chat.
        imLogin("zhaoliu", "zl123456", 1004);
        QrCodeInfoResModel pushed = qrCode(GROUP);
        // The QR text is built by hand around the id the server issued, since the confirm screen
        // checks that id with the server.
        String text = "{\"func\":\"GROUP\",\"id\":\"" + pushed.getId() + "\",\"groupId\":\"" + GROUP
                + "\",\"type\":1,\"t\":\"1803638869\",\"hostId\":1001,\"groupName\":\"项目群\"}";
        IMManager.getInstance().handleQrCodeResult(Robolectric.buildActivity(Activity.class).setup().get(), text);
        Activity confirm = next(3000);
        assertTrue(confirm instanceof QrCodeConfirmAddActivity);
        assertTrue(waitFor(() -> screen(confirm).contains("«项目群» «共3人» «加入群聊»"), 60000));
        click(confirm, R.id.group_total_btn);
        assertTrue(waitFor(() -> screen(confirm).contains("«已发送入群申请» «再次申请»"), 60000));
        // Checks the joining user's id in the server's member JSON as text.
        assertTrue(http.groups.get(GROUP).getAsJsonArray("members").toString().contains("1004"));
    }

    @Test
    public void aFullJoinReasonTakesTextTypedOverASelection() throws Exception {
        Activity confirm = Robolectric.buildActivity(QrCodeConfirmAddActivity.class, new Intent()
                .putExtra("group_id", GROUP).putExtra("group_name", "项目群").putExtra("qrcode_id", "q1")).setup().get();
        EditText reason = confirm.findViewById(R.id.group_reasons_et);
        // Builds 100 copies of 'a'; replacing the first ten with three characters must leave 93
        // characters, the rest kept.
        String full = new String(new char[100]).replace('\0', 'a');
        reason.setText(full);
        // the first ten letters are selected and replaced, as the keyboard does
        reason.getText().replace(0, 10, "请加我");
        assertEquals("请加我" + full.substring(10), reason.getText().toString());
    }

    @Test
    public void aGroupArrivingFromAMembersMessageOpensWithItsNameAndMembers() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        // the message tab is bound to the IM service before a member writes
        Object controller = ReflectionHelpers.getField(conversations, "controller");
        // The message tab's controller must be bound to the communication service first, or the
        // incoming message could arrive before anything listens.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(controller, "iCommunicationService") != null, 60000));
        // A message from user 1002 into GROUP with message id 9700; the helper then expects two
        // messages at the server, this one and the reply.
        new RawImClient(9003, "lisi", "ls123456").send(new Out0061(1002, 0, GROUP, 9700L, 1, 0, 0, 0, 0, 1800000000,
                "@请确认评审时间", "", "", 0).encode());
        assertTrue(waitFor(() -> !((List<?>) ReflectionHelpers.getField(conversations, "listData")).isEmpty(), 60000));
        opensWithItsMembersAndKeepsItsNameAfterAText(main, GROUP, "项目群", 2);
    }

    /** Opens the first row of 消息 as the group's chat of three, sends a text and checks that the group keeps its name. */
    private void opensWithItsMembersAndKeepsItsNameAfterAText(FragmentActivity main, String groupid, String name,
            int messages) throws Exception {
        ((ListView) main.findViewById(R.id.lv_conversation)).performItemClick(null, 1, 1);
        Activity chat = next(3000);
        assertEquals(groupid, chat.getIntent().getStringExtra("chatid"));
        assertTrue(waitFor(() -> screen(chat).contains("«" + name + "(3)»"), 60000));
        ((EditText) chat.findViewById(R.id.et_message)).setText("收到");
        chat.findViewById(R.id.send_button).performClick();
        // Waits for the server's count to reach the expected total, then checks the reply left the
        // group name unchanged.
        assertTrue(waitFor(() -> im.messageCount() == messages, 60000));
        assertEquals(name, im.groups.groups.get(groupid).name);
    }

    @Test
    public void aGroupThatAColleagueMakesAndRenamesShowsOnTheMessageTabBeforeAnyMessage() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity main = shown.get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        Object controller = ReflectionHelpers.getField(conversations, "controller");
        assertTrue(waitFor(() -> ReflectionHelpers.getField(controller, "iCommunicationService") != null, 60000));
        // lisi makes a group with zhangsan and wangwu and writes nothing in it (49 to zhangsan)
        String groupid = "1700000000000010030";
        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        lisi.next(22);
        // Group made by user 1002 with 1001 and 1003 and no message, so the tab must show it from
        // the creation notice alone.
        lisi.send(new Out0047(1002, groupid, "评审组", 1800000000, new int[]{1001, 1003}).encode());
        assertTrue(waitFor(() -> screen(main).contains("«评审组»"), 60000));
        ListView rows = main.findViewById(R.id.lv_conversation);
        assertShown(rows);
        assertTrue(tap(rows.getChildAt(1)));
        Activity chat = next(3000);
        // The main screen goes to the background while the chat is open, so its list refreshes
        // only when it is resumed.
        shown.pause().stop();
        assertEquals(groupid, chat.getIntent().getStringExtra("chatid"));
        assertTrue(waitFor(() -> screen(chat).contains("«评审组(3)»"), 60000));
        // lisi renames it (53 to zhangsan): the open chat's title shows the new name, and so does 消息 when it shows again
        lisi.send(new Out0051(1002, groupid, "终审组").encode());
        assertTrue(waitFor(() -> screen(chat).contains("«终审组(3)»"), 60000));
        // Resuming the main screen must refresh its row to the renamed subject stored in ChatDAO.
        shown.restart().start().resume();
        assertTrue(waitFor(() -> "终审组".equals(ChatDAO.getInstance().getChatSubject(groupid, 1001))
                && screen(main).contains("«终审组»"), 60000));
        assertEquals(0, im.messageCount());
    }

    @Test
    public void aGroupWrittenToWhileLoggedOutArrivesAtLoginWithItsNameAndMembers() throws Exception {
        // lisi makes a group with zhangsan and wangwu and writes two texts in it while zhangsan is logged out
        String groupid = "1700000000000010020";
        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        lisi.next(22);
        lisi.send(new Out0047(1002, groupid, "评审组", 1800000000, new int[]{1001, 1003}).encode());
        // Waits for frame 48 after creation and for frame 62 after each message before sending the
        // next one.
        lisi.next(48);
        // Sends message ids 9701 and 9702 while 1001 is offline; with the reply sent later, the
        // server holds three messages.
        for (long msgid = 9701; msgid <= 9702; msgid++) {
            lisi.send(new Out0061(1002, 0, groupid, msgid, 1, 0, 0, 0, 0, 1800000000, "评审" + msgid, "", "", 0).encode());
            lisi.next(62);
        }
        imLogin("zhangsan", "zs123456", 1001);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        List<ChatModel> rows = ReflectionHelpers.getField(conversations, "listData");
        // After login, the offline group must become the first row with its name, not a
        // placeholder.
        assertTrue(waitFor(() -> !rows.isEmpty() && "评审组".equals(rows.get(0).getSubject()), 60000));
        opensWithItsMembersAndKeepsItsNameAfterAText(main, groupid, "评审组", 3);
    }

    @Test
    public void aMemberAddedFromChatInfoShowsInTheInvitersChatInfoAndTitle() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity chat = pick(1001, 1002, 1004);
        String groupid = chat.getIntent().getStringExtra("chatid");
        assertTrue(waitFor(() -> im.groups.groups.containsKey(groupid), 60000));
        click(chat, R.id.function_button);
        Activity info = next(3000);
        // The chat info title carries the member count, three before the pick.
        assertTrue(waitFor(() -> screen(info).contains("«聊天信息(3)»"), 60000));
        // chat info -> + -> 王五 picked -> 确定: the host's picker hands back the members and him
        Activity org = plus(info);
        search(org, "wangwu");
        assertTrue(tap(org.findViewById(com.sunac.EOP.R.id.org_confirm)));
        // Hands the picker's result to chat info under the picker's own intent, as the system
        // would return it.
        shadowOf(info).receiveResult(org.getIntent(), shadowOf(org).getResultCode(), shadowOf(org).getResultIntent());
        assertTrue(waitFor(() -> screen(info).contains("«聊天信息(4)»") && screen(info).contains("«王五»"), 60000));
        assertTrue(waitFor(() -> screen(chat).contains("(4)»"), 60000));
    }

    @Test
    public void aMemberInChatInfoOpensTheCardAndPlusOpensThePickerInSingleAndGroupChats() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        // both chats open before a + hands the next pick to the chat whose + it was
        for (Activity chat : new Activity[] {pick(1001, 1002, 1003), pick(1001, 1002)}) {
            assertTrue(tap(chat.findViewById(R.id.function_button)));
            Activity info = next(3000);
            List<ChatMemberModel> items = ReflectionHelpers.getField(info, "listData");
            assertTrue(waitFor(() -> items.stream().anyMatch(m -> m.getUserid() == 1002 && m.getUsername() != null), 60000));
            GridView grid = info.findViewById(R.id.member_item_gv);
            assertShown(grid);
            int lisi = 0, add = 0;
            while (items.get(lisi).getUserid() != 1002) lisi++;
            while (items.get(add).getItemtype() != 1) add++;
            assertTrue(tap(grid.getChildAt(lisi)));
            Intent card = shadowOf(app).getNextStartedActivity();
            assertEquals(ContactViewActivity.class.getName(), card.getComponent().getClassName());
            assertEquals(1002, card.getIntExtra("userid", 0));
            // The plus item starts the host's organization picker.
            assertTrue(tap(grid.getChildAt(add)));
            assertEquals(OrgActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A finger on chat info's +; the picker it opens, as the system starts it (knowing its caller when opened for a result). */
    private static Activity plus(Activity info) throws Exception {
        List<ChatMemberModel> items = ReflectionHelpers.getField(info, "listData");
        assertTrue(waitFor(() -> items.stream().anyMatch(m -> m.getItemtype() == 1), 60000));
        int add = 0;
        while (items.get(add).getItemtype() != 1) add++;
        assertTrue(tap(((GridView) info.findViewById(R.id.member_item_gv)).getChildAt(add)));
        // Peeks without consuming, so next still returns the picker. A request code of 0 or more
        // means it was started for a result, and only then is the caller set so its result can
        // come back.
        boolean forResult = shadowOf(info).peekNextStartedActivityForResult().requestCode >= 0;
        Activity org = next(3000);
        if (forResult) shadowOf(org).setCallingActivity(info.getComponentName());
        return org;
    }

    @Test
    public void plusInASingleChatOpensTheGroupOfTheTwoAndThePickAndClosesChatInfo() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity single = pick(1001, 1002);
        // 李四 and 王五 make a group at the server; the same pick again opens the group that the three have
        String groupid = null;
        // The first round creates the group of three; the second must reopen the same group id,
        // not make another.
        for (int round = 0; round < 2; round++) {
            assertTrue(tap(single.findViewById(R.id.function_button)));
            Activity info = next(3000);
            Activity org = plus(info);
            search(org, "wangwu");
            assertTrue(tap(org.findViewById(com.sunac.EOP.R.id.org_confirm)));
            // Waits up to 60000 here, because the group is created at the server before the chat
            // opens.
            Activity group = next(60000);
            assertTrue(group instanceof ChatActivity);
            assertEquals(1, group.getIntent().getIntExtra("chattype", 0));
            if (groupid == null) groupid = group.getIntent().getStringExtra("chatid");
            assertEquals(groupid, group.getIntent().getStringExtra("chatid"));
            assertEquals("[1001, 1002, 1003]", im.groups.groups.get(groupid).members.toString());
            // Each round closes chat info once the group chat opens.
            assertTrue(info.isFinishing());
        }
    }

    @Test
    public void aQuitOrDissolvedGroupLeavesTheMessageTab() throws Exception {
        Activity chat = newGroupChat();
        String groupid = chat.getIntent().getStringExtra("chatid");
        new QrCodeConfirmAddModel().updateGroupInfo(app, GROUP);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        List<ChatModel> rows = ReflectionHelpers.getField(conversations, "listData");
        // Lists the chat ids of the message tab's live data rows on each call.
        java.util.function.Supplier<List<String>> shown = () -> rows.stream().map(ChatModel::getChatid).collect(Collectors.toList());
        assertTrue(waitFor(() -> shown.get().containsAll(Arrays.asList(groupid, GROUP)), 60000));
        // chat info -> 删除并退出 -> 确定
        click(chat, R.id.function_button);
        Activity info = next(3000);
        click(info, R.id.quitButton);
        // Confirms the quit dialog; the row then leaves the tab and 1001 is no longer a member
        // locally.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(waitFor(info::isFinishing, 60000));
        assertTrue(waitFor(() -> !shown.get().contains(groupid), 60000));
        assertFalse(ChatDAO.getInstance().checkIsChatMember(groupid, 1001));
        // a group that its creator dissolves leaves too (91 with the user's own id)
        im.dissolve(GROUP);
        assertTrue(waitFor(() -> !shown.get().contains(GROUP), 60000));
        assertFalse(ChatDAO.getInstance().checkIsChatMember(GROUP, 1001));
    }

    @Test
    public void aMemberTakenOutOnAColleaguesPhoneLeavesTheGroupAndItsOpenChat() throws Exception {
        String groupid = "1700000000000010050";
        RawImClient lisi = lisisGroup(groupid);
        assertTrue(waitFor(() -> ChatDAO.getInstance().checkIsChatMember(groupid, 1003), 60000));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment conversations = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        List<ChatModel> rows = ReflectionHelpers.getField(conversations, "listData");
        java.util.function.Supplier<List<String>> shown = () -> rows.stream().map(ChatModel::getChatid).collect(Collectors.toList());
        assertTrue(waitFor(() -> shown.get().contains(groupid), 60000));
        ListView list = main.findViewById(R.id.lv_conversation);
        // The row's data index plus the header count gives the list position to click.
        list.performItemClick(null, shown.get().indexOf(groupid) + list.getHeaderViewsCount(), 1);
        Activity chat = next(3000);
        assertEquals(groupid, chat.getIntent().getStringExtra("chatid"));
        // wangwu taken out: the group stays with its new members
        lisi.send(new Out0057(1002, groupid, 1, new int[]{1003}).encode());
        assertTrue(waitFor(() -> !ChatDAO.getInstance().checkIsChatMember(groupid, 1003), 60000));
        assertTrue(shown.get().contains(groupid));
        assertTrue(ChatDAO.getInstance().checkIsChatMember(groupid, 1001));
        // zhangsan taken out: the group leaves 消息 and its open chat's person button opens nothing
        lisi.send(new Out0057(1002, groupid, 1, new int[]{1001}).encode());
        assertTrue(waitFor(() -> !shown.get().contains(groupid), 60000));
        assertFalse(ChatDAO.getInstance().checkIsChatMember(groupid, 1001));
        ImageView person = chat.findViewById(R.id.function_button);
        // Once 1001 is out, the chat's person button switches to the disabled drawable.
        assertTrue(waitFor(() -> shadowOf(person.getDrawable()).getCreatedFromResId() == R.drawable.title_btn_groupcontact_disable, 60000));
        // Clears earlier starts, so the null below proves this click started nothing.
        shadowOf(app).clearNextStartedActivities();
        click(chat, R.id.function_button);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** lisi's group 评审组 with zhangsan and wangwu, made on her phone once zhangsan is logged in. */
    private RawImClient lisisGroup(String groupid) throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
        // Waits for the type-22 frame before creating the group.
        lisi.next(22);
        lisi.send(new Out0047(1002, groupid, "评审组", 1800000000, new int[]{1001, 1003}).encode());
        return lisi;
    }

    /** zhangsan's new group with lisi and wangwu, its chat open once the IM server holds the group. */
    private Activity newGroupChat() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity chat = pick(1001, 1002, 1003);
        // Returns only once the server holds the group, so tests can act on it at the server.
        assertTrue(waitFor(() -> im.groups.groups.containsKey(chat.getIntent().getStringExtra("chatid")), 60000));
        return chat;
    }
}
