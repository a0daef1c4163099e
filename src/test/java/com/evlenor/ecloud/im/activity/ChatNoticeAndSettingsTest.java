/*
 * Drives chat screens from received or sent messages to the screens they open, using an ImSession
 * whose start() and stop() bracket each test. The session provides the application and the
 * ImServer. Messages arrive through server.sendText or through a RawImClient logged in as another
 * account, and outgoing ones are counted by server.messageCount. await polls ChatDAO or a screen
 * until the expected state shows. Screens the app starts are taken with im.next, and private
 * fields such as chatListData are read through ReflectionHelpers. Each test builds its own chat,
 * group or favourite before acting on it.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evlenor.ecloud.im.ImSession.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ToggleButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0073;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.im.ImSession;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.im.ImServer;

/**
 * The chat's notice rows and settings screens, logged in at the IM stand-in with the IM HTTP stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ChatNoticeAndSettingsTest {

	/**
	 * One session per test instance: setUp starts it and tearDown stops it.
	 */
	private final ImSession im = new ImSession();
	private Application app;
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		im.start();
		app = im.app;
		server = im.server;
		// Points YhbyDAO's private helper field at the DatabaseHelper returned for this run's
		// application before any test body runs.
		ReflectionHelpers.setField(YhbyDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
	}

	@After
	public void tearDown() {
		im.stop();
	}

	/**
	 * Builds a fresh row view at the given position from the chat's private adapter, parented to
	 * the chat's list. A test can then click views inside the row even when it is not on screen.
	 */
	private static View row(ChatActivity chat, int position) {
		BaseAdapter adapter = ReflectionHelpers.getField(chat, "chatListAdapter");
		return adapter.getView(position, null, (ViewGroup) ReflectionHelpers.getField(chat, "chatListView"));
	}

	/**
	 * Returns the text of the TextView found by id in the activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the first view under root that shows the text (dialog buttons). */
	private static boolean clickText(View root, String label) {
		// Depth-first: the root is checked first, then each child in order, and the first match's
		// performClick result is returned. False means no view under root showed the label.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		// The instanceof test in the loop condition ends the loop at once for any view that is not
		// a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (clickText(((ViewGroup) root).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An application notice without an address: its chat opens from the list, its row opens the notice page.
	 * The notice carries its msgtype: the receiving store keeps a JSON message's content only with one.
	 */
	private ChatActivity noticeChat() throws Exception {
		// Message 9301 from user 1003 to 1001. Its title and content are what the to-do page is
		// later expected to show.
		server.sendText(1003, 1001, 9301L, "{\"type\":\"biguiyuanApp\",\"msgtype\":0,\"title\":\"请假审批\",\"content\":\"李四的请假单待您审批\"}");
		// Waits for the received message to be stored before the conversation list is built, so
		// the list has a row to open.
		await(() -> ChatDAO.getInstance().getChatContentModel(9301L) != null);
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConversationFragment conversations = new ConversationFragment();
		// commitNow attaches the fragment synchronously, so its view exists before the wait below.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
		// The wait ends once the fragment's listData holds at least one chat. The click that
		// follows uses position 1, the first conversation after the list's leading row.
		await(() -> !((List<?>) ReflectionHelpers.getField(conversations, "listData")).isEmpty());
		((ListView) main.findViewById(R.id.lv_conversation)).performItemClick(null, 1, 1);
		// im.next returns the ChatActivity that the click started.
		return im.next(ChatActivity.class);
	}

	@Test
	public void aNoticeWithoutAnAddressOpensTheToDoPage() throws Exception {
		ChatActivity chat = noticeChat();
		// The row is built only once chatListData is non-empty, so the notice is in the adapter.
		await(() -> !((List<?>) ReflectionHelpers.getField(chat, "chatListData")).isEmpty());
		// Row 0 is the notice just received, and clicking its content cell starts
		// To_DoNoUrlActivity.
		row(chat, 0).findViewById(R.id.chatContentCell).performClick();
		To_DoNoUrlActivity todo = im.next(To_DoNoUrlActivity.class);
		assertEquals("请假审批", text(todo, R.id.top_title_tv));
		assertEquals("李四的请假单待您审批", text(todo, R.id.to_do_noUrl_msg));
	}

	@Test
	public void theNoticeChatIsMutedAtTheServerFromItsSettings() throws Exception {
		ChatActivity chat = noticeChat();
		chat.findViewById(R.id.function_button).performClick();
		ThirdNotificationInfoActivity settings = im.next(ThirdNotificationInfoActivity.class);
		settings.findViewById(R.id.hide_status_view).performClick();
		// The hide switch sets ChatDAO's hide status for chat 1003 and the push flag the server
		// keeps for user 1001, and both are checked as 1.
		await(() -> ChatDAO.getInstance().getHideStatus("1003", 1001) == 1);
		assertEquals(Integer.valueOf(1), server.pushFlag(1001, "1003"));
	}

	private ChatActivity openGroup() throws InterruptedException {
		// The logged-in user 1001 plus two others make a three-member group chat, which IMManager
		// opens.
		IMManager.getInstance().notifyContactResult(IMManager.getInstance().getActivity(),
				new ArrayList<Integer>(Arrays.asList(1001, 1002, 1003)), null);
		return im.next(ChatActivity.class);
	}

	@Test
	public void groupSettingsSaveTheGroupToCommonGroupsAndClearTheChat() throws Exception {
		ChatActivity group = openGroup();
		// The group's id is read back from the intent's chatid extra, because the app makes the
		// group itself.
		String groupId = group.getIntent().getStringExtra("chatid");
		((EditText) group.findViewById(R.id.et_message)).setText("明天开会");
		group.findViewById(R.id.send_button).performClick();
		List<ChatContentModel> sent = ReflectionHelpers.getField(group, "chatListData");
		// Waits until the server has taken the message and the list shows it, so the message has a
		// msgid to look up after the chat is cleared.
		await(() -> server.messageCount() == 1 && sent.size() == 1);
		long msgid = sent.get(0).getMsgid();
		group.findViewById(R.id.function_button).performClick();
		ChatInfoActivity info = im.next(ChatInfoActivity.class);

		info.findViewById(R.id.add_contact_status_view).performClick();
		// Turning on the common-groups switch saves the group in OrganizationDAO, and the wait
		// ends once getCGroupIndexID returns a non-empty id.
		await(() -> !"".equals(OrganizationDAO.getInstance().getCGroupIndexID(groupId, 1001)));
		assertTrue(((ToggleButton) info.findViewById(R.id.add_contact_status_view)).isChecked());

		info.findViewById(R.id.delete_recode_view).performClick();
		// Clearing the records opens a confirm dialog. Its 确定 button is found by text and clicked,
		// and the assertion fails if no view showed that text.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		// Clearing the chat deletes the stored message, so looking it up by msgid now gives null.
		await(() -> ChatDAO.getInstance().getChatContentModel(msgid) == null);
	}

	@Test
	public void theReceiptReadersCountARead() throws Exception {
		// the host names the members (the shell answers from its people database)
		LinkManager.implementProxy(id -> new UserInfo(id, "成员" + id, "", 1));
		ChatActivity group = openGroup();
		// Item 3 of the chat's item menu is picked before typing, and the message sent next has a
		// receipt value of 1, as checked below.
		group.onItemClick(null, null, 3, 3);
		((EditText) group.findViewById(R.id.et_message)).setText("请回执");
		group.findViewById(R.id.send_button).performClick();
		List<ChatContentModel> sent = ReflectionHelpers.getField(group, "chatListData");
		// A sendflag of 0 marks the message as accepted by the server, and only then is the row's
		// receipt control clicked.
		await(() -> sent.size() == 1 && sent.get(0).getSendflag() == 0);
		ChatContentModel message = sent.get(0);
		assertEquals(1, message.getReceipt());
		row(group, 0).findViewById(R.id.yhby_ll).performClick();
		ChatReceiverListActivity readers = im.next(ChatReceiverListActivity.class);
		// With no reads yet, both other members of the three-person group count as unread.
		await(() -> "已读 0 人".equals(text(readers, R.id.chat_reader_read_count)));
		assertEquals("未读 2 人", text(readers, R.id.chat_reader_unread_count));
		ListView unread = readers.findViewById(R.id.chat_reader_unread_list);
		StartDriver.assertShown(unread);   // its rows show no box
		assertFalse(unread.getChildAt(0).findViewById(R.id.rb_item).isShown());

		// A raw client for another account sends an Out0073 naming 1002, 1001 and the message's
		// msgid. The open readers screen then moves one member from unread to read.
		RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
		lisi.send(new Out0073(1002, 1001, message.getMsgid(), 1800000000, 0).encode());
		await(() -> "已读 1 人".equals(text(readers, R.id.chat_reader_read_count)));
		assertEquals("未读 1 人", text(readers, R.id.chat_reader_unread_count));
	}

	@Test
	public void aFavouriteIsSentIntoTheChat() throws Exception {
		// wangwu's message, collected as the chat's message menu collects it
		server.sendText(1003, 1001, 9401L, "会议纪要：周五发布");
		await(() -> ChatDAO.getInstance().getChatContentModel(9401L) != null);
		// The model read back from ChatDAO is saved as user 1001's favourite, so the collection
		// list below holds exactly this one item.
		ChatDAO.getInstance().saveCollectionContent(0, ChatDAO.getInstance().getChatContentModel(9401L), 1001, false);
		// The server time taken here is the lower bound for the sent message's time, checked at
		// the end.
		int synced = ECloudApp.i().getServerCurrentTime();
		IMManager.getInstance().launchChat(IMManager.getInstance().getActivity(), 1002);
		ChatActivity chat = im.next(ChatActivity.class);
		// Item 6 of the chat's item menu starts ChatCollectionActivity for a result. The shadow
		// hands back that intent so the activity can be built here by hand.
		chat.onItemClick(null, null, 6, 6);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		ChatCollectionActivity favourites = Robolectric.buildActivity(ChatCollectionActivity.class, pick.intent).setup().get();
		ListView list = favourites.findViewById(R.id.lv_collection);
		// The list has a header, so the favourites are counted through the wrapped adapter and the
		// first favourite sits at adapter position 1.
		await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("会议纪要：周五发布", ((TextView) item.findViewById(R.id.tvChatContent)).getText().toString());
		// The favourite's send control opens a dialog, and the button showing the app's send
		// string is clicked.
		item.findViewById(R.id.test).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.send)));
		// Two messages are at the server: the text injected at the start and the favourite just
		// sent.
		await(() -> server.messageCount() == 2);
		favourites.findViewById(R.id.btn_back).performClick();
		// The collection screen was built by hand, so its result is delivered to the chat here
		// with the original request intent.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, null);
		List<ChatContentModel> shown = ReflectionHelpers.getField(chat, "chatListData");
		// The chat shows one message, the favourite, marked sent.
		await(() -> shown.size() == 1 && shown.get(0).getSendflag() == 0);
		assertEquals("会议纪要：周五发布", shown.get(0).getContent());
		// dated now (the server's time at the login and after), not before 1970
		assertTrue(shown.get(0).getChattime() >= synced);
	}

	/** A file that wangwu's chat holds, the chat with wangwu made by his text. */
	private File fileInWangwusChat() throws Exception {
		server.sendText(1003, 1001, 9402L, "周报发你了");
		await(() -> ChatDAO.getInstance().getChatContentModel(9402L) != null);
		// The file holds UTF-8 text, and its length in bytes is what the size checks compare
		// against.
		File report = new File(app.getCacheDir(), "周报.txt");
		Files.write(report.toPath(), "本周完成了文件服务".getBytes(StandardCharsets.UTF_8));
		return report;
	}

	/** Sends the forward screen's choice to its first chat (wangwu's) and returns what went to wangwu. */
	private ChatContentModel forwardToWangwu() throws Exception {
		// Picks entry 0 of the forward list and confirms. The wait needs two messages at the
		// server (the injected text and the forward) and the last message to 1003 marked sent, and
		// that message is returned.
		ForwardActivity forward = im.next(ForwardActivity.class);
		((ListView) forward.findViewById(R.id.forward_list_view)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		await(() -> server.messageCount() == 2 && ChatDAO.getInstance().loadLastToOtherChatContent("1003", 1001).getSendflag() == 0);
		return ChatDAO.getInstance().loadLastToOtherChatContent("1003", 1001);
	}

	@Test
	public void aCollectedFileIsForwardedWithItsSize() throws Exception {
		File report = fileInWangwusChat();
		// A favourite built by hand: content type 4 with a local file, its name, its size in bytes
		// and an attachment URL value, belonging to chat 1003 and user 1003.
		ChatContentModel collected = new ChatContentModel();
		collected.setMsgid(9403L);
		collected.setChatid("1003");
		collected.setUserid(1003);
		collected.setContenttype(4);
		collected.setAttachment(report.getAbsolutePath());
		collected.setAttachmentName(report.getName());
		collected.setAttachmentSize((int) report.length());
		collected.setAttachmentUrl("report-9403");
		ChatDAO.getInstance().saveCollectionContent(0, collected, 1001, false);
		ChatCollectionActivity favourites = Robolectric.buildActivity(ChatCollectionActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.lv_collection);
		await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// The title button, then the favourite's control, then tv_forwarding: these three clicks
		// lead to the ForwardActivity that forwardToWangwu takes over.
		favourites.findViewById(R.id.function_text_button).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.test).performClick();
		favourites.findViewById(R.id.tv_forwarding).performClick();
		ChatContentModel sent = forwardToWangwu();
		// The forwarded message stays type 4 and carries the original file's length.
		assertEquals(4, sent.getContenttype());
		assertEquals((int) report.length(), sent.getAttachmentSize());
	}
}
