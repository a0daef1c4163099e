/*
 * Runs the contacts picker and chat screens against the ImServer and ImHttpStandIn that a
 * ShellImSession starts for each test, logged in as zhangsan with id 1001. Each test first waits
 * until the session's sync has put the needed data into OrganizationDAO or ChatDAO, then clicks
 * through real activities built from the intents earlier screens started. Results are read back
 * from the screens' views and adapters and, for approvals, from the records kept by both servers.
 * The helpers found, rowOf, rows and row walk list adapters or reach private chat fields through
 * reflection.
 */
package com.evlenor.ecloud.contacts;

import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.click;
import static com.ixvenor.EOP.StartDriver.run;
import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ContactSelectActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.RegionSelectActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupUserInfoBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.function.scangroup.model.QrCodeConfirmAddModel;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.im.ImServer;

/** The picker's rank and region filters from the synced codes, and join and invitation cards approved in a chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ContactsFilterCardTest {
    /** 项目群 of both stand-ins: 张三 its creator, 李四, 王五. */
    private static final String GROUP = "1700000000000010010";

    private Application app;
    /**
     * Starts and stops the servers and the IM login; setUp takes its im and http fields so tests
     * can read and change the server records.
     */
    private final ShellImSession shell = new ShellImSession();
    private ImServer im;
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shell.start(app, true);
        im = shell.im;
        http = shell.http;
        // Logged in as user 1001, the creator of GROUP, so join and invitation cards reach this
        // user for approval.
        shell.imLogin(app, "zhangsan", "zs123456", 1001);
    }

    @After
    public void tearDown() {
        shell.stop();
    }

    /** The people in the picker's search result trees. */
    private static String found(Activity select) {
        ListView list = select.findViewById(R.id.searchListView);
        TreeSet<String> names = new TreeSet<>();
        List<DeptElement> open = new ArrayList<>();
        // Collects the adapter's top-level elements, then walks them first in, first out: type 1
        // elements are taken as names and any other element with children is expanded.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            open.add((DeptElement) list.getAdapter().getItem(i));
        }
        while (!open.isEmpty()) {
            DeptElement e = open.remove(0);
            if (e.getElementType() == 1) {
                names.add(e.getTitle());
            } else if (e.getChildElement() != null) {
                open.addAll(e.getChildElement());
            }
        }
        // The TreeSet sorts names and drops duplicates, so a person reached through two branches
        // is listed once and the text has a fixed order such as "[李四, 赵六]".
        return names.toString();
    }

    private static void choose(int item) {
        // Picks item number item in the latest dialog and presses its positive button only when
        // the dialog has one, then calls run(100) before the caller reads the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        run(100);
    }

    @Test
    public void rankAndRegionFiltersFindThePeopleTheServerSynced() throws Exception {
        OrganizationDAO dao = OrganizationDAO.getInstance();
        // Waits until the sync has stored two entries for each of these OrganizationDAO lookups,
        // so the filter dialogs have items to choose from.
        assertTrue(waitFor(() -> dao.getRank(1).size() == 2 && dao.getWorks(1).size() == 2
                && dao.getRegion(1, 12).size() == 2 && dao.searchContacts("", "", "1201").size() == 2, 5000));
        Activity select = Robolectric.buildActivity(ContactSelectActivity.class).setup().get();
        click(select, R.id.filter_button);
        ((View) select.findViewById(R.id.tv_rank).getParent()).performClick();
        // Item 1 of the rank dialog is expected to be 职员, after which only 李四 and 赵六 remain.
        choose(1);
        assertEquals("职员", ((TextView) select.findViewById(R.id.tv_rank)).getText().toString());
        assertTrue(waitFor(() -> found(select).equals("[李四, 赵六]"), 60000));

        ViewGroup filters = (ViewGroup) select.findViewById(R.id.region_list_layout).getParent();
        // The region filter row is the sibling just before region_list_layout in its parent, so
        // that view is clicked.
        filters.getChildAt(filters.indexOfChild(select.findViewById(R.id.region_list_layout)) - 1).performClick();
        // The region screen is started for a result; Robolectric does not return it on its own, so
        // the screen is built from that intent and its result intent is fed back to the picker.
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        Activity region = Robolectric.buildActivity(RegionSelectActivity.class, started.intent).setup().get();
        ((View) region.findViewById(R.id.tv_country).getParent()).performClick();
        // Items 0, 1 and 0 of the country, state and city dialogs give 中国/广东/广州, which narrows the
        // result to 李四 alone.
        choose(0);
        ((View) region.findViewById(R.id.tv_state).getParent()).performClick();
        choose(1);
        ((View) region.findViewById(R.id.tv_city).getParent()).performClick();
        choose(0);
        click(region, R.id.region_submit);
        shadowOf(select).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        assertTrue(waitFor(() -> found(select).equals("[李四]"), 60000));
        assertEquals("中国/广东/广州", ((TextView) select.findViewById(R.id.tv_region)).getText().toString());
    }

    /**
     * Builds a request for GROUP: from and fromCode name who sends it, while user and usercode
     * fill the single entry of the user list, the person to be added.
     */
    private static GroupCheckReqBean request(String type, int from, String fromCode, int user, String usercode, String reason) {
        GroupUserInfoBean u = new GroupUserInfoBean();
        u.setUserid(user);
        u.setUsercode(usercode);
        GroupCheckReqBean request = new GroupCheckReqBean();
        request.setGroupid(GROUP);
        request.setQrcodeId("");
        request.setReason(reason);
        request.setType(type);
        request.setUid(from);
        request.setUsercode(fromCode);
        request.setUserList(new ArrayList<>(Collections.singletonList(u)));
        return request;
    }

    private static int rowOf(ListView conversations, String chatid) {
        // Index 0 is never compared, so a return of 0 means the chat was not found.
        for (int i = 1; i < conversations.getAdapter().getCount(); i++) {
            if (chatid.equals(((ChatModel) conversations.getAdapter().getItem(i)).getChatid())) return i;
        }
        return 0;
    }

    private static List<ChatContentModel> rows(ChatActivity chat) {
        // Reads ChatActivity's private message list; the tests wait on its size as cards arrive
        // and leave.
        return ReflectionHelpers.getField(chat, "chatListData");
    }

    private static View row(ChatActivity chat, int position) {
        BaseAdapter adapter = ReflectionHelpers.getField(chat, "chatListAdapter");
        // Asks the adapter for a fresh view with no view to reuse, so the card shows the current
        // data at that position.
        return adapter.getView(position, null, (ViewGroup) ReflectionHelpers.getField(chat, "chatListView"));
    }

    @Test
    public void joinAndInvitationCardsAreApprovedAndDeniedInTheChat() throws Exception {
        // Loads GROUP into the local store; the wait below needs all three of its members there
        // first.
        new QrCodeConfirmAddModel().updateGroupInfo(app, GROUP);
        assertTrue(waitFor(() -> ChatDAO.getInstance().getChatMemberCount(GROUP) == 3, 60000));
        // Setting check to 1 in the HTTP record makes joins to GROUP wait for approval.
        http.groups.get(GROUP).addProperty("check", 1);
        // 赵六 scans the group code and asks to join: the creator denies; 李四 invites him: the creator agrees
        // the assistant is a user of the organisation
        assertTrue(waitFor(() -> "群聊小助手".equals(OrganizationDAO.getInstance().getEmployeeName(1900)), 60000));
        GroupAuditModel model = new GroupAuditModel();
        // 赵六 (1004) sends his own join request; the assistant chat 1900 must then exist for user
        // 1001.
        model.groupCheckReq(request("joinGroup", 1004, "zhaoliu", 1004, "zhaoliu", "一起做项目")).subscribe();
        assertTrue(waitFor(() -> ChatDAO.getInstance().existChat("1900", 1001), 5000));

        // its row in the conversation list opens the chat
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be looked up on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView conversations = main.findViewById(R.id.lv_conversation);
        int[] at = new int[1];
        // The lambda cannot assign a local variable, so the found row is kept in a one-element
        // array for use after the wait.
        assertTrue(waitFor(() -> (at[0] = rowOf(conversations, "1900")) > 0, 60000));
        View assistant = conversations.getAdapter().getView(at[0], null, conversations);
        assertEquals("群聊小助手", ((TextView) assistant.findViewById(R.id.contact_name_tv)).getText().toString());
        assertEquals("zhaoliu通过扫码入群", ((TextView) assistant.findViewById(R.id.tv_lastChatContent)).getText().toString());
        conversations.performItemClick(null, at[0], 0);
        // Clicking the row starts ChatActivity through the application, so its intent is taken
        // from the application's shadow.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> rows(chat).size() == 1, 60000));
        TextView title = chat.findViewById(R.id.top_title_tv);
        assertTrue(waitFor(() -> "群聊小助手".equals(title.getText().toString()), 60000));
        assertShown(title);
        View card = row(chat, 0);
        assertEquals("项目群", ((TextView) card.findViewById(R.id.group_name_tv)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.inviter_tv)).getText().toString().contains("赵六/zhaoliu"));
        // Refusing removes the card, and the HTTP record of the request for GROUP/1004 must hold
        // audit 3.
        card.findViewById(R.id.refuse_btn).performClick();
        assertTrue(waitFor(() -> rows(chat).isEmpty(), 60000));
        assertEquals(3, http.joinRequests.get(GROUP + "/1004").get("audit").getAsInt());

        // 李四 (1002) invites 赵六; this time the card is agreed to, after which 1004 must be a member
        // on both servers.
        model.groupCheckReq(request("inviteGroup", 1002, "lisi", 1004, "zhaoliu", "")).subscribe();
        assertTrue(waitFor(() -> rows(chat).size() == 1, 60000));
        card = row(chat, 0);
        assertTrue(((TextView) card.findViewById(R.id.inviter_tv)).getText().toString().contains("李四/lisi"));
        assertTrue(((TextView) card.findViewById(R.id.invitee_tv)).getText().toString().contains("赵六/zhaoliu"));
        card.findViewById(R.id.agree_btn).performClick();
        assertTrue(waitFor(() -> rows(chat).isEmpty(), 60000));
        assertTrue(http.groups.get(GROUP).getAsJsonArray("members").toString().contains("1004"));
        // Both servers are checked, so a member added only on the HTTP side would still fail the
        // test.
        assertTrue(im.groups.groups.get(GROUP).members.contains(1004));
    }
}
