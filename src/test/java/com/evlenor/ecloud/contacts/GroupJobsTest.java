package com.evlenor.ecloud.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.PublicDetailActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.briroza.platform.framework.view.tree.Node;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.http.request.QrCodeInfoRequest;
import java.util.concurrent.atomic.AtomicReference;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.evlenor.ecloud.function.groupmanagement.ui.CGroupManagementActivity;
import com.evlenor.ecloud.function.scangroup.model.QrCodeConfirmAddModel;
import com.evlenor.ecloud.im.activity.ChatInfoActivity;
import com.evlenor.ecloud.im.contact.ContactGroupActivity;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import java.util.HashMap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.evlenor.ecloud.im.activity.ChatMemberSearchActivity;
import com.evlenor.ecloud.im.activity.GroupManagerChooseActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.CurrentChat;
import java.util.ArrayList;
import java.util.Arrays;
import android.widget.EditText;
import android.view.KeyEvent;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.ShellSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.im.ImServer;

/** Contact and group jobs from the shell's session and the IM login, against the IM and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class GroupJobsTest {
    private Application app;
    private ImServer im;
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        im = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        im.start();
        http = new ImHttpStandIn(new File("stubs")).start();
        ShellSession.server();
        ShellSession.login(app, "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        StartDriver.bindable(CommunicationService.class);
        IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).get());
    }

    private void imLogin(String name, String password, int userid) {
        IMManager.getInstance().initIMManager(app, name, password, null);
        assertTrue(StartDriver.waitFor(() -> im.onlineUsers().contains(userid), 20000));
    }

    @After
    public void tearDown() {
        http.stop();
        im.stop();
    }

    @Test
    public void contactProfileOpensTheHostDetailToChatAndCall() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        // the profile hands over to the host's detail screen at once and closes
        Activity view = Robolectric.buildActivity(ContactViewActivity.class,
                new Intent().putExtra("userid", 1002)).create().get();
        assertTrue(view.isFinishing());
        Activity detail = StartDriver.next(3000);
        System.out.println(StartDriver.screen(detail));
        StartDriver.click(detail, com.sunac.EOP.R.id.user_detail_call);
        System.out.println(shadowOf(app).getNextStartedActivity());
        StartDriver.click(detail, com.sunac.EOP.R.id.user_detail_send_msg);
        Activity chat = StartDriver.next(3000);
        System.out.println(StartDriver.screen(chat));
        Activity pub = Robolectric.buildActivity(PublicDetailActivity.class,
                new Intent().putExtra("chatid", "1003").putExtra("subject", "王五")).setup().get();
        System.out.println(StartDriver.screen(pub));
        StartDriver.click(pub, com.evlenor.ecloud.R.id.iv_contact_logo);
        Activity album = StartDriver.next(3000);
        System.out.println(StartDriver.screen(album));
    }

    @Test
    public void pickedPeopleStartAGroupAtTheServer() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        IMManager.getInstance().setHasIM(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment fragment = new ConversationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StartDriver.run(300);
        ReflectionHelpers.callInstanceMethod(fragment, "call");
        ListView menu = ReflectionHelpers.getField(fragment, "foldListView");
        menu.performItemClick(null, 1, 1);
        Activity org = StartDriver.next(3000);
        System.out.println(org);
        ListView tree = org.findViewById(com.sunac.EOP.R.id.orgunition_list);
        StartDriver.waitFor(() -> tree.getAdapter().getCount() > 0, 3000);
        for (String name : new String[] {"lisi", "wangwu"}) {
            EditText search = org.findViewById(com.sunac.EOP.R.id.checked_edittext);
            search.setText(name);
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            ListView found = org.findViewById(com.sunac.EOP.R.id.search_list);
            StartDriver.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 3000);
            found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        }
        StartDriver.click(org, com.sunac.EOP.R.id.org_confirm);
        Activity chat = StartDriver.next(5000);
        System.out.println(StartDriver.screen(chat) + " " + chat.getIntent().getExtras());
        System.out.println(im.groups.groups.keySet());
        for (standin.im.ImGroups.Group g : im.groups.groups.values()) System.out.println(g.name + g.members);
        System.out.println(org.isFinishing());
    }

    @Test
    public void groupMembersAreSearchedEditedAndHandedOver() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMManager.getInstance().notifyContactResult(host, new ArrayList<>(Arrays.asList(1001, 1002, 1003)), r -> System.out.println("created " + r));
        assertTrue(StartDriver.waitFor(() -> !im.groups.groups.isEmpty(), 5000));
        String groupid = im.groups.groups.keySet().iterator().next();
        Activity chat = StartDriver.next(3000);
        System.out.println(StartDriver.screen(chat));
        System.out.println("members " + com.evlenor.ecloud.store.ChatDAO.getInstance().loadChatMember(groupid).size());

        Activity search = Robolectric.buildActivity(ChatMemberSearchActivity.class, new Intent().putExtra("chatid", groupid)
                .putExtra("chattype", 1).putExtra("subject", "聊天成员").putExtra("membersize", 3)).setup().get();
        StartDriver.run(500);
        System.out.println(StartDriver.screen(search));
        EditText input = search.findViewById(com.evlenor.ecloud.R.id.et_search_input);
        input.setText("李");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartDriver.run(1000);
        System.out.println(StartDriver.screen(search));

        LinkManager.getUserProxy().toContactBookForResult(host, 10, false, new ArrayList<>(Arrays.asList(1001, 1002, 1003)),
                new CurrentChat(groupid, Arrays.asList(1001, 1002, 1003)), 112);
        LinkManager.getUserProxy().editGroupMember(host, 1001, Arrays.asList(1001, 1002, 1003, 1004), r -> System.out.println("edited " + r));
        StartDriver.waitFor(() -> im.groups.groups.get(groupid).members.contains(1004), 5000);
        System.out.println(im.groups.groups.get(groupid).members);

        Activity choose = Robolectric.buildActivity(GroupManagerChooseActivity.class, new Intent().putExtra("chatId", groupid)
                .putExtra("chatType", 1)).setup().get();
        StartDriver.run(300);
        System.out.println(StartDriver.screen(choose));
        ListView list = choose.findViewById(com.evlenor.ecloud.R.id.member_list_lv);
        System.out.println(list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        choose.findViewById(com.evlenor.ecloud.R.id.function_button).performClick();
        StartDriver.waitFor(choose::isFinishing, 5000);
        System.out.println("creator " + im.groups.groups.get(groupid).creator + " " + choose.isFinishing() + StartDriver.lastToast());
    }

    @Test
    public void groupListsComeFromAndGoToTheServer() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        new QrCodeConfirmAddModel().updateGroupInfo(app, "1700000000000010010");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMManager.getInstance().notifyContactResult(host, new ArrayList<>(Arrays.asList(1001, 1002, 1004)), r -> { });
        assertTrue(StartDriver.waitFor(() -> im.groups.groups.size() == 2, 5000));
        Activity chat = StartDriver.next(3000);
        String groupid = chat.getIntent().getStringExtra("chatid");
        Activity info = Robolectric.buildActivity(ChatInfoActivity.class, new Intent().putExtra("chatid", groupid)
                .putExtra("chattype", 1).putExtra("subject", "讨论组")).setup().get();
        StartDriver.run(500);
        System.out.println(StartDriver.screen(info));
        StartDriver.click(info, com.evlenor.ecloud.R.id.add_contact_status_view);
        StartDriver.run(1000);
        System.out.println(StartDriver.lastToast());

        ArrayList<HashMap<String, Integer>> members = new ArrayList<>();
        HashMap<String, Integer> me = new HashMap<>();
        me.put("userid", 1001);
        me.put("usertype", 1);
        members.add(me);
        OrganizationDAO.getInstance().createFixedGroup(1001, "1700000000000010010", "项目群", "", 1700000000, 1, members);
        Activity groups = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
        StartDriver.click(groups, com.evlenor.ecloud.R.id.common_group_view);
        Activity common = StartDriver.next(3000);
        StartDriver.run(1500);
        System.out.println(StartDriver.screen(common));
        StartDriver.click(groups, com.evlenor.ecloud.R.id.fix_group_view);
        Activity fixed = StartDriver.next(3000);
        StartDriver.run(1500);
        System.out.println(StartDriver.screen(fixed));
        StartDriver.click(groups, com.evlenor.ecloud.R.id.department_group_view);
        Activity dept = StartDriver.next(3000);
        StartDriver.run(1500);
        System.out.println(StartDriver.screen(dept));
    }

    @Test
    public void dissolvingAGroupWaitsForTheCountdown() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity management = Robolectric.buildActivity(CGroupManagementActivity.class, new Intent()
                .putExtra("chatId", "1700000000000010010").putExtra("chatType", 1)).setup().get();
        StartDriver.run(500);
        System.out.println(StartDriver.screen(management));
        StartDriver.click(management, com.evlenor.ecloud.R.id.group_dissolve);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(com.evlenor.ecloud.R.id.tv_ok);
        System.out.println(ok.getText() + " " + ok.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println(ok.getText() + " " + ok.isClickable());
        ok.performClick();
        StartDriver.waitFor(management::isFinishing, 5000);
        System.out.println(http.groups.containsKey("1700000000000010010") + " " + management.isFinishing());
    }

    @Test
    public void groupQrCodeIsShownAndScannedToJoin() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        new QrCodeConfirmAddModel().updateGroupInfo(app, "1700000000000010010");
        StartDriver.waitFor(() -> com.evlenor.ecloud.store.ChatDAO.getInstance().getChatMemberCount("1700000000000010010") == 3, 3000);
        Activity info = Robolectric.buildActivity(ChatInfoActivity.class, new Intent().putExtra("chatid", "1700000000000010010")
                .putExtra("chattype", 1).putExtra("subject", "项目群")).setup().get();
        StartDriver.run(500);
        StartDriver.click(info, com.evlenor.ecloud.R.id.chat_group_qrcode);
        Activity qr = StartDriver.next(3000);
        System.out.println(StartDriver.screen(qr));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(com.evlenor.ecloud.R.id.group_qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        System.out.println(text);
        IMManager.getInstance().handleQrCodeResult(qr, text);
        Activity next = StartDriver.next(3000);
        System.out.println(StartDriver.screen(next));
    }

    @Test
    public void scannedGroupCodeAsksToJoin() throws Exception {
        imLogin("zhaoliu", "zl123456", 1004);
        AtomicReference<QrCodeInfoResModel> pushed = new AtomicReference<>();
        QrCodeInfoRequest.getInstance().getQrCodeInfo(1, "1700000000000010010", new QrCodeInfoRequest.QrcodeInfoResponseListener() {
            @Override
            public void onResponseSuccess(QrCodeInfoResModel model) {
                pushed.set(model);
            }

            @Override
            public void onErrorResponse(String errorMessage) {
            }
        });
        StartDriver.waitFor(() -> pushed.get() != null, 3000);
        String text = "{\"func\":\"GROUP\",\"id\":\"" + pushed.get().getId() + "\",\"groupId\":\"1700000000000010010\",\"type\":1,\"t\":\"1803638869\",\"hostId\":1001,\"groupName\":\"项目群\"}";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMManager.getInstance().handleQrCodeResult(host, text);
        Activity confirm = StartDriver.next(3000);
        StartDriver.run(1000);
        System.out.println(StartDriver.screen(confirm));
        StartDriver.click(confirm, com.evlenor.ecloud.R.id.group_total_btn);
        StartDriver.run(1000);
        System.out.println(StartDriver.screen(confirm));
        System.out.println(http.groups.get("1700000000000010010"));
    }

    @Test
    public void selectedContactsJoinTheGroup() throws Exception {
        imLogin("zhangsan", "zs123456", 1001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMManager.getInstance().notifyContactResult(host, new ArrayList<>(Arrays.asList(1001, 1002, 1003)), r -> { });
        assertTrue(StartDriver.waitFor(() -> im.groups.groups.size() == 2, 5000));
        String groupid = StartDriver.next(3000).getIntent().getStringExtra("chatid");
        Intent request = new Intent().putExtra("chattype", 1).putExtra("origin", 2).putExtra("value", groupid);
        com.evlenor.ecloud.im.activity.ContactSelectActivity select = Robolectric.buildActivity(
                com.evlenor.ecloud.im.activity.ContactSelectActivity.class, request).setup().get();
        StartDriver.run(300);
        EditText search = select.findViewById(com.evlenor.ecloud.R.id.et_search);
        search.setText("赵");
        select.findViewById(com.evlenor.ecloud.R.id.cancel_button).performClick();
        ListView list = select.findViewById(com.evlenor.ecloud.R.id.lvContactView);
        View progress = select.findViewById(com.evlenor.ecloud.R.id.loading_progress);
        StartDriver.waitFor(() -> progress.getVisibility() == View.GONE, 3000);
        System.out.println("found " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(((com.evlenor.ecloud.im.activity.DeptElement) list.getAdapter().getItem(i)).getTitle());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(com.evlenor.ecloud.R.id.chk_select).performClick();
        StartDriver.click(select, com.evlenor.ecloud.R.id.btn_ok);
        StartDriver.waitFor(select::isFinishing, 5000);
        System.out.println(im.groups.groups.get(groupid).members + " " + shadowOf(select).getResultIntent());
        System.out.println(StartDriver.lastToast());
    }
}
