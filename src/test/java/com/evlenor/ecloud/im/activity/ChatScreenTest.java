/*
 * Drives the conversation list, the chat screen, its message menus and its settings screens end to
 * end under Robolectric. An ImSession, started before each test and stopped after, provides the
 * application, the ImServer and a host activity through which IMManager opens chats. Incoming
 * messages come from server.sendText, from RawImClient connections logged in as other accounts, or
 * from files uploaded with FileUploader. Outgoing messages are counted by server.messageCount or
 * read back as raw packets. Helpers idle the main looper repeatedly, and await polls until
 * ChatDAO, a private list read with ReflectionHelpers, or a view shows the expected state. Screens
 * the app starts are either created with next or only checked as intents with started.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evlenor.ecloud.im.ImSession.await;
import static com.ixvenor.EOP.StartDriver.assertShown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ShowBigContentActivity;
import com.evlenor.ecloud.component.selectabletextview.SelectableTextView;
import com.evlenor.ecloud.function.location.list.LocationActivity;
import com.evlenor.ecloud.im.activity.search.SearchResultListActivity;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.im.ChatMediaJobsTest;
import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.im.multimage.GalleryFolderListActivity;
import com.evlenor.ecloud.im.multimage.PicturePreviewActivity;
import com.evlenor.ecloud.im.rcsync.RcSyncMsgUtil;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0061;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.RawImClient;
import com.evlenor.ecloud.utils.FileUploader;
import com.evlenor.ecloud.service.scan.ScanCode;
import com.evlenor.ecloud.im.ImSession;
import com.evlenor.ecloud.store.ChatDAO;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.im.ImServer;

/**
 * The conversation list, the chat screen, its message menu and its settings, as IMManager opens them,
 * logged in at the IM stand-in with the IM HTTP stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ChatScreenTest {

	/**
	 * Each test gets its own session, and with it the application, the ImServer it runs and the
	 * host activity that IMManager calls receive.
	 */
	private final ImSession im = new ImSession();
	private Application app;
	private ImServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		im.start();
		app = im.app;
		server = im.server;
		host = im.host;
	}

	@After
	public void tearDown() {
		im.stop();
	}

	/**
	 * Runs the main looper's queued work ten times with 50 ms sleeps in between, about half a
	 * second in all. Tasks posted to the main thread during that time also run before the test
	 * goes on.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Works like im.next but also idles, so the new screen's first loads have run before it is
	 * returned.
	 */
	private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
		T activity = im.next(cls);
		idle();
		return activity;
	}

	/** The next screen the app starts, without creating it. */
	private Intent started(Class<? extends Activity> cls) throws InterruptedException {
		// Waits until the application has a started intent queued, removes it from the queue and
		// checks its target class. The activity is never created, so only the intent's extras can
		// be checked.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Returns the chat's private message list, which tests poll directly.
	 */
	private static List<ChatContentModel> list(ChatActivity chat) {
		return ReflectionHelpers.getField(chat, "chatListData");
	}

	/**
	 * Builds a fresh row for the position from the chat's private adapter, parented to the chat's
	 * list. Views found in it can be clicked even when the row is off screen.
	 */
	private static View row(ChatActivity chat, int position) {
		BaseAdapter adapter = ReflectionHelpers.getField(chat, "chatListAdapter");
		return adapter.getView(position, null, (ViewGroup) ReflectionHelpers.getField(chat, "chatListView"));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the input box, taps send, then idles so the send has been handled when this returns. An
	 * empty text is passed through as it is.
	 */
	private static void send(ChatActivity chat, String text) throws InterruptedException {
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.send_button).performClick();
		idle();
	}

	/** Clicks the first view under root that shows the text (dialog buttons). */
	private static boolean clickText(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the label among the adapter's items by equals, clicks that position, then idles. The
	 * items must therefore be the label strings themselves, and a missing label fails the test.
	 */
	private static void pick(AdapterView<?> menu, String label) throws InterruptedException {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (label.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(label + " not in the menu");
	}

	/** The item of the long-press menu that shows the label, in the popup laid out as a phone lays it out. */
	private static View menuItem(String label) {
		// The popup is the view most recently added to the window manager, so this must run right
		// after the long press that opened it.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		AdapterView<?> menu = views.get(views.size() - 1).findViewById(R.id.dialog_content_listview);
		StartDriver.assertShown(menu);
		View item = null;
		// Only children that are laid out are searched, and the last match wins. With no match
		// this returns null, and messageMenu's getParent call then fails.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (label.equals(text(menu.getChildAt(i), R.id.dialog_list_item_tv))) item = menu.getChildAt(i);
		}
		return item;
	}

	/** Long-presses a text message and picks from the popup menu it opens. */
	private static void messageMenu(ChatActivity chat, int position, String label) throws InterruptedException {
		// The long press goes to the row's text view.
		row(chat, position).findViewById(R.id.tvChatContent).performLongClick();
		// the word shows within the popup, as a phone lays it out
		View item = menuItem(label);
		AdapterView<?> menu = (AdapterView<?>) item.getParent();
		TextView word = item.findViewById(R.id.dialog_list_item_tv);
		StartDriver.assertShown(word);
		// not cut off by the popup's fixed 150 px
		assertTrue(word.getHeight() - word.getPaddingTop() - word.getPaddingBottom() >= word.getLineHeight());
		pick(menu, label);
	}

	/** Long-presses the first conversation and picks from its dialog. */
	private static void conversationMenu(ListView rows, String label) throws InterruptedException {
		// Calls the list's long-click listener directly at position 1, the first conversation
		// after the leading row, with id 0. The dialog that opens is then the latest one.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		pick((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview), label);
	}

	private ChatActivity openGroup() throws InterruptedException {
		// User 1001 plus two others make a three-member group, shown as (3) in its title.
		IMManager.getInstance().notifyContactResult(host, new ArrayList<Integer>(Arrays.asList(1001, 1002, 1003)), null);
		return next(ChatActivity.class);
	}

	@Test
	public void conversationListPinsMutesDeletesShowsThePcBannerAndSearches() throws Exception {
		// Two texts from 1002. Waiting for the second means both are stored, so the row shows an
		// unread count of 2.
		server.sendText(1002, 1001, 9201L, "第一条");
		server.sendText(1002, 1001, 9202L, "第二条");
		await(() -> ChatDAO.getInstance().getChatContentModel(9202L) != null);
		// The controller is kept so the tab can be paused, stopped and resumed later on.
		ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity main = shown.get();
		ConversationFragment conversations = new ConversationFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
		await(() -> !((List<?>) ReflectionHelpers.getField(conversations, "listData")).isEmpty());
		ListView rows = main.findViewById(R.id.lv_conversation);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("李四", text(row, R.id.contact_name_tv));
		assertEquals("2", text(row, R.id.contact_unread_tv));

		// 置顶聊天 pins the chat and 消息免打扰 mutes it, and each is checked in ChatDAO for chat 1002 and
		// user 1001.
		conversationMenu(rows, "置顶聊天");
		await(() -> ChatDAO.getInstance().getChatModel("1002", 1001).getIsTop() == 1);
		conversationMenu(rows, "消息免打扰");
		await(() -> ChatDAO.getInstance().getHideStatus("1002", 1001) == 1);

		// the phone scans a computer's login code, which logs the computer in: the banner shows, also after the tab
		// resumes (home and back) and asks the own status again, until the computer is logged out
		ScanCode.submit(app, "{\"uuid\":\"4f1c2e\"}");
		View banner = rows.findViewById(R.id.computer_login_rl);
		await(() -> banner.getVisibility() == View.VISIBLE);
		// The status timestamp before the resume. The wait that follows ends only after the resume
		// has asked for the status again, which changes the timestamp.
		long asked = ECloudApp.i().GetStatusTimestamp(1001);
		shown.pause().stop().restart().start().resume();
		await(() -> ECloudApp.i().GetStatusTimestamp(1001) != asked);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The started OfficeLoginActivity is built from its intent and its logout button is
		// clicked, which hides the banner. The second resume then checks that the banner stays
		// hidden.
		Robolectric.buildActivity(OfficeLoginActivity.class, started(OfficeLoginActivity.class)).setup().get()
				.findViewById(R.id.logout_button).performClick();
		await(() -> banner.getVisibility() == View.GONE);
		long out = ECloudApp.i().GetStatusTimestamp(1001);
		shown.pause().stop().restart().start().resume();
		await(() -> ECloudApp.i().GetStatusTimestamp(1001) != out);
		idle();
		assertEquals(View.GONE, banner.getVisibility());

		// the title bar on top, the search bar and the chat's row under it; a tap on the bar opens the search
		StartDriver.assertShown(main.findViewById(R.id.top_title_tv), main.findViewById(R.id.ll_search), rows.getChildAt(1));
		// Child 1 is the first conversation's row, because child 0 is the leading row.
		assertFalse(rows.getChildAt(1).findViewById(R.id.cb_chat_list).isShown());   // the row shows no box
		main.findViewById(R.id.ll_search).performClick();
		// two records of one chat match: their list, then the chat
		((EditText) main.findViewById(R.id.et_search)).setText("条");
		ExpandableListView results = main.findViewById(R.id.listView_search);
		await(() -> results.getExpandableListAdapter().getGroupCount() > 0
				&& ((List<?>) results.getExpandableListAdapter().getChild(0, 0)).size() == 2);
		assertEquals("聊天记录", results.getExpandableListAdapter().getGroup(0));
		StartDriver.assertShown(main.findViewById(R.id.tv_cancel), main.findViewById(R.id.iv_clear_input), results);
		StartDriver.assertShown(results.getChildAt(1).findViewById(R.id.im_recent_chat_item_rv));
		// Child 1 of the results is the row under the 聊天记录 group header, and clicking it opens
		// SearchResultListActivity with both records.
		results.getChildAt(1).findViewById(R.id.im_recent_chat_item_rv).performClick();
		Activity found = next(SearchResultListActivity.class);
		StartDriver.assertShown(found.findViewById(R.id.top_title_tv));
		ListView records = found.findViewById(R.id.search_result_list);
		assertEquals(2, records.getAdapter().getCount());
		// Clicking a record starts ChatActivity for chat 1002, which is read from the intent
		// without creating the activity.
		records.performItemClick(null, 0, 0);
		assertEquals("1002", started(ChatActivity.class).getStringExtra("chatid"));

		// Cancel closes the search before the conversation's long-press menu is used again.
		main.findViewById(R.id.tv_cancel).performClick();
		idle();
		conversationMenu(rows, "删除");
		// Deleting marks the chat deleted in ChatDAO, and the model can still be read back. Once
		// the row is gone the adapter counts 1, the leading row alone.
		await(() -> ChatDAO.getInstance().getChatModel("1002", 1001).getDeleted() == 1);
		await(() -> rows.getAdapter().getCount() == 1);
	}

	@Test
	public void receivedLocationAndLinkCardShowInTheListAndOpenTheirScreens() throws Exception {
		// as another client sends them: no msgtype in either
		server.sendText(1002, 1001, 9211L, "{\"type\":\"location\",\"location\":{\"latitude\":\"22.5332\","
				+ "\"longitude\":\"113.9363\",\"address\":\"深圳大学-南海大道3688号\"}}");
		// The link card arrives after the location, so it is the conversation's last message.
		server.sendText(1002, 1001, 9212L, "{\"type\":\"wxlinkmsg\",\"icon\":\"\",\"title\":\"操作手册\",\"detail\":\"\","
				+ "\"url\":\"http://im.corp.example:8091/doc/1\"}");
		await(() -> ChatDAO.getInstance().getChatContentModel(9212L) != null);
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConversationFragment conversations = new ConversationFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
		await(() -> !((List<?>) ReflectionHelpers.getField(conversations, "listData")).isEmpty());
		ListView rows = main.findViewById(R.id.lv_conversation);
		// The row preview shows the last message, the link card, as [链接] followed by its title.
		assertEquals("[链接]操作手册", text(rows.getAdapter().getView(1, null, rows), R.id.tv_lastChatContent));
		rows.performItemClick(null, 1, 1);

		ChatActivity chat = next(ChatActivity.class);
		// Row 0 is the location and row 1 is the link, in the order they were sent. Each click is
		// checked through the extras of the intent it starts.
		await(() -> list(chat).size() == 2);
		row(chat, 0).findViewById(R.id.chat_location).performClick();
		assertEquals("深圳大学-南海大道3688号", started(com.evlenor.ecloud.function.location.result.LocationResultActivity.class)
				.getStringExtra("address"));
		row(chat, 1).findViewById(R.id.chatContentCell).performClick();
		assertEquals("http://im.corp.example:8091/doc/1", started(com.evlenor.ecloud.ec.brower.BrowserActivity.class).getStringExtra("url"));
	}

	@Test
	public void aPlatformLinkFromAnotherUserCarriesTheSignInOnlyToThePlatformServer() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		// Both cards come from user 1002 and differ only in the host of their h5url.
		server.sendText(1002, 1001, 9221L, "{\"type\":\"linkPLMsg\",\"title\":\"周报\",\"h5url\":\"http://news.example.org/dist/index.html#/?id=7\"}");
		server.sendText(1002, 1001, 9222L, "{\"type\":\"linkPLMsg\",\"title\":\"周报\",\"h5url\":\"http://im.corp.example:8091/dist/index.html#/?id=7\"}");
		await(() -> list(chat).size() == 2);
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		assertShown(rows);
		// Rows are reached as children of the laid-out list, at position 1 less the first visible
		// position, because one row comes before the messages.
		assertTrue(StartDriver.tap(rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.chatContentCell)));
		// The link to the other host opens unchanged.
		assertEquals("http://news.example.org/dist/index.html#/?id=7", started(com.evlenor.ecloud.ec.brower.BrowserActivity.class).getStringExtra("url"));
		assertTrue(StartDriver.tap(rows.getChildAt(2 - rows.getFirstVisiblePosition()).findViewById(R.id.chatContentCell)));
		// For the second host the URL gains &userid=1001&secret=, so the sign-in parameters go to
		// that host alone.
		assertTrue(started(com.evlenor.ecloud.ec.brower.BrowserActivity.class).getStringExtra("url").contains("&userid=1001&secret="));
	}

	@Test
	public void aLocationFromTheRoamingHistoryKeepsItsContent() throws Exception {
		String location = "{\"type\":\"location\",\"location\":{\"latitude\":\"22.5332\",\"longitude\":\"113.9363\",\"address\":\"深圳大学\"}}";
		com.evlenor.ecloud.model.ChatMessage roamed = new com.evlenor.ecloud.model.ChatMessage();
		roamed.setSenderId(1002);
		roamed.setReceiverId(1001);
		roamed.setMessageId(9213L);
		roamed.setMessage(location);
		roamed.setSendtime(1800000000);
		// saveRomoteMsgs2DB returns the stored model, whose content must equal the JSON text
		// exactly even though the text carries no msgtype.
		assertEquals(location, com.evlenor.ecloud.im.rcsync.PullRomoteChatMessage.saveRomoteMsgs2DB(roamed).getContent());
	}

	@Test
	public void aCloudFileFromTheRoamingHistoryIsStoredAsACloudFile() throws Exception {
		com.evlenor.ecloud.model.ChatMessage roamed = new com.evlenor.ecloud.model.ChatMessage();
		roamed.setSenderId(1002);
		roamed.setReceiverId(1001);
		roamed.setMessageId(9214L);
		// A roamed message of type 9 with a JSON body, and the stored row's content type must also
		// be 9.
		roamed.setMessageType(9);
		roamed.setMessage("{\"filetype\":1,\"filename\":\"周报.docx\",\"filesize\":2048}");
		roamed.setSendtime(1800000000);
		com.evlenor.ecloud.im.rcsync.PullRomoteChatMessage.saveRomoteMsgs2DB(roamed);
		assertEquals(9, ChatDAO.getInstance().getChatContentModel(9214L).getContenttype());
	}

	@Test
	public void addingMembersOpensTheGroupItNames() throws Exception {
		// addMember starts a screen from the host whose chatid extra is the group id passed in.
		IMManager.getInstance().addMember(host, "g1");
		assertEquals("g1", shadowOf(host).getNextStartedActivity().getStringExtra("chatid"));
	}

	@Test
	public void textAndEmojiReachTheServerAnEmptyBoxSendsNothingAndAReceivedMessageShows() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		// The first text is awaited as one row. The empty send after it must add no row, and the
		// later server count of 2 shows it sent nothing either.
		send(chat, "你好");
		await(() -> list(chat).size() == 1);
		send(chat, "");
		assertEquals(1, list(chat).size());

		// The face button shows the emoji pages. Clicking item 0 of the first page's grid puts
		// that emoji in the box, and it goes out as text starting with [/.
		chat.findViewById(R.id.iv_chat_face).performClick();
		List<View> facePages = ReflectionHelpers.getField(chat, "mPageViews");
		((GridView) facePages.get(0).findViewById(R.id.face_grid_view)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.send_button).performClick();
		await(() -> server.messageCount() == 2 && list(chat).size() == 2 && list(chat).get(1).getSendflag() == 0);
		assertTrue(list(chat).get(1).getContent().startsWith("[/"));

		// A text from 1002 lands as row 2, after the two sent messages.
		server.sendText(1002, 1001, 9001L, "收到了吗");
		await(() -> list(chat).size() == 3);
		assertEquals("收到了吗", text(row(chat, 2), R.id.tvChatContent));
	}

	@Test
	public void groupChatReachesTheMembersAndAtPicksAMember() throws Exception {
		ChatActivity group = openGroup();
		EditText edit = group.findViewById(R.id.et_message);
		// Typing @ with the cursor after it starts ChatReplyActivity for a result, and the shadow
		// hands back that intent so the screen can be built by hand.
		edit.setText("@");
		edit.setSelection(1);
		ShadowActivity.IntentForResult picker = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(ChatReplyActivity.class.getName(), picker.intent.getComponent().getClassName());
		Activity reply = Robolectric.buildActivity(ChatReplyActivity.class, picker.intent).setup().get();
		ListView members = reply.findViewById(R.id.im_chat_reply_list_lv);
		// Three rows, one for each member of the group.
		await(() -> members.getAdapter().getCount() == 3);
		assertShown(members);
		assertFalse(members.getChildAt(1).findViewById(R.id.rb_item).isShown());   // the row shows no box
		// Tapping row 1 picks a member. Its result intent is then given to the chat as the
		// picker's result, which puts the mention into the box.
		assertTrue(StartDriver.tap(members.getChildAt(1)));
		shadowOf(group).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		edit.append("开会");
		group.findViewById(R.id.send_button).performClick();
		await(() -> server.messageCount() == 1 && list(group).size() == 1 && list(group).get(0).getSendflag() == 0);
		// The sent text starts with the picked member's mention and a space, followed by the text
		// appended after it.
		assertTrue(list(group).get(0).getContent().startsWith("@李四 "));
	}

	@Test
	public void earlierMessagesLoadOnPullAfterOpeningWithUnreadAndAFailedMessageIsResent() throws Exception {
		// Twenty-five stored, read messages with ids 8000 to 8024 and rising times. The last one
		// is the user's own, with sendflag 2, and it is the message resent below.
		for (int i = 0; i < 25; i++) {
			ChatContentModel m = new ChatContentModel();
			m.setChatid("1002");
			m.setSelfid(1001);
			m.setUserid(i == 24 ? 1001 : 1002);
			m.setFromToFlag(i == 24 ? 2 : 1);
			m.setSendflag(i == 24 ? 2 : 0);
			m.setReadflag(1);
			m.setContent("旧消息" + i);
			m.setChattime(1700000000 + i);
			m.setMsgid(8000L + i);
			ChatDAO.getInstance().saveChatContent(0, m, false);
		}
		// the chat opens on lisi's unread message
		server.sendText(1002, 1001, 9101L, "新消息");
		// One unread text from 1002 arrives after them, so the chat holds 26 messages.
		await(() -> ChatDAO.getInstance().getUnreadCount("1002", 1001) == 1);
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		// The first load shows 20 of them. onRefresh, the pull, loads the earlier 6, and index 0
		// becomes the oldest stored message.
		await(() -> list(chat).size() == 20);
		chat.onRefresh();
		await(() -> list(chat).size() == 26);
		assertEquals("旧消息0", list(chat).get(0).getContent());

		// the failed message's mark, as the list shows it at its end
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		// Scrolling to the end lays the failed row out. Its child index is its list position, 24,
		// plus the header count less the first visible position.
		rows.setSelection(rows.getCount() - 1);
		StartDriver.assertShown(rows);
		View failed = rows.getChildAt(24 + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).findViewById(R.id.ivSendStatus);
		StartDriver.assertShown(failed);
		failed.performClick();
		// The status mark opens a resend confirm. After 确定 the server has 2 messages, the injected
		// text and the resend, and message 8024 is marked sent.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		await(() -> server.messageCount() == 2 && ChatDAO.getInstance().getChatContentModel(8024L).getSendflag() == 0);
	}

	@Test
	public void openingAChatAsksTheRoamingHistorySinceTheLogin() throws Exception {
		// The login time recorded at sign-in must already be set before the chat is opened.
		int login = ECloudApp.i().sync_msg_login_time;
		assertTrue(login > 0);
		server.sendText(1002, 1001, 9102L, "在吗");
		await(() -> ChatDAO.getInstance().getChatContentModel(9102L) != null);
		IMManager.getInstance().launchChat(host, 1002);
		next(ChatActivity.class);
		// the roaming SDK answered the interval from the login back to the day's start
		await(() -> RcSyncMsgUtil.isTrustInterval("1002", String.valueOf(login), "0", true));
	}

	@Test
	public void aFileForwardedByTheHostGoesOutAsAFile() throws Exception {
		server.sendText(1002, 1001, 9103L, "把周报发我");
		await(() -> ChatDAO.getInstance().getChatContentModel(9103L) != null);
		File report = new File(app.getCacheDir(), "周报.txt");
		Files.write(report.toPath(), "本周完成了文件服务".getBytes(StandardCharsets.UTF_8));
		// launchForward2IM is given content type 4 and the file's name, path and byte length.
		IMManager.getInstance().launchForward2IM(host, 4, report.getName(), report.getAbsolutePath(), (int) report.length());
		ForwardActivity forward = next(ForwardActivity.class);
		((ListView) forward.findViewById(R.id.forward_list_view)).performItemClick(null, 0, 0);
		// Entry 0 of the forward list is the chat with 1002, which exists because of its text, and
		// the dialog's positive button sends.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// the last one sent to 李四: the text 李四 sent may carry a later second than the app's clock, which counts from the login's whole second
		await(() -> server.messageCount() == 2 && ChatDAO.getInstance().loadLastToOtherChatContent("1002", 1001).getSendflag() == 0);
		ChatContentModel sent = ChatDAO.getInstance().loadLastToOtherChatContent("1002", 1001);
		// The sent message keeps type 4 and the same path and name.
		assertEquals(4, sent.getContenttype());
		assertEquals(report.getAbsolutePath(), sent.getAttachment());
		assertEquals(report.getName(), sent.getAttachmentName());
	}

	@Test
	public void messageMenuCopiesCollectsForwardsRevokesAndDeletes() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "要转发的话");
		send(chat, "说错了");
		await(() -> server.messageCount() == 2 && list(chat).size() == 2);

		// 复制 puts the first text on the system clipboard, and 收藏 then stores it as a favourite of
		// user 1001.
		messageMenu(chat, 0, "复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("要转发的话", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		messageMenu(chat, 0, "收藏");
		assertTrue(ChatDAO.getInstance().isExistCollectMsgId(list(chat).get(0).getMsgid(), 1001));

		messageMenu(chat, 0, "转发");
		ForwardActivity forward = next(ForwardActivity.class);
		((ListView) forward.findViewById(R.id.forward_list_view)).performItemClick(null, 0, 0);
		// The forward dialog shows both of its buttons before the positive one is clicked.
		assertShown(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton),
				ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// the open chat shows the forwarded message too
		await(() -> forward.isFinishing() && server.messageCount() == 4 && list(chat).size() == 3);

		// 撤回 on row 1 sends a fifth message to the server and takes the row out of the list,
		// leaving 2.
		messageMenu(chat, 1, "撤回");
		await(() -> server.messageCount() == 5);
		assertEquals(2, list(chat).size());
		long deleted = list(chat).get(0).getMsgid();
		// 删除 removes the row and its stored model. The server count is not checked here.
		messageMenu(chat, 0, "删除");
		assertEquals(1, list(chat).size());
		assertEquals(null, ChatDAO.getInstance().getChatContentModel(deleted));
	}

	@Test
	public void fullTextOtherTextAndReadersScreens() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "一段很长的文字");
		await(() -> list(chat).size() == 1 && list(chat).get(0).getSendflag() == 0);
		ChatContentModel message = list(chat).get(0);

		// the selected text's menu offers the screen's own items: collect
		Intent full = new Intent(app, ShowBigContentActivity.class).putExtra("content_model", message);
		Activity big = Robolectric.buildActivity(ShowBigContentActivity.class, full).setup().get();
		SelectableTextView text = big.findViewById(R.id.image_text_tv);
		// Selecting the first four characters and starting the text's custom action mode builds
		// the selection menu, whose item 1 is 收藏.
		Selection.setSelection((Spannable) text.getText(), 0, 4);
		ActionMode mode = text.startActionMode(text.getCustomSelectionActionModeCallback());
		assertNotNull(mode.getMenu().getItem(1));
		assertEquals("收藏", mode.getMenu().getItem(1).getTitle().toString());
		text.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().getItem(1));
		assertTrue(ChatDAO.getInstance().isExistCollectMsgId(message.getMsgid(), 1001));

		// OtherTextContentActivity shows the content extra as given.
		Intent other = new Intent(app, OtherTextContentActivity.class).putExtra("content", "会议改到下午三点");
		Activity otherText = Robolectric.buildActivity(OtherTextContentActivity.class, other).setup().get();
		assertEquals("会议改到下午三点", text(otherText.getWindow().getDecorView(), R.id.tv_content));

		// ChatReaderActivity gets the chat id, the msgid as a string and the row id, and after
		// idling it shows the message's text.
		Intent readers = new Intent(app, ChatReaderActivity.class).putExtra("chatid", "1002")
				.putExtra("msgid", String.valueOf(message.getMsgid())).putExtra("_id", message.getId());
		Activity reader = Robolectric.buildActivity(ChatReaderActivity.class, readers).setup().get();
		idle();
		assertEquals("一段很长的文字", text(reader.getWindow().getDecorView(), R.id.chat_reader_message));
	}

	/** 收藏 in the chat and in the full text, while the screen's service binding has not connected, stores the message. */
	@Test
	public void collectingBeforeTheServiceConnectsStoresTheMessage() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "三点开会");
		send(chat, "一段很长的文字");
		// Both texts are sent before the service binding is blocked.
		await(() -> list(chat).size() == 2 && list(chat).get(1).getSendflag() == 0);
		// From here on, binding CommunicationService fails, so the reopened chat has no service
		// connection.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommunicationService.class));
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity again = next(ChatActivity.class);
		await(() -> list(again).size() == 2);
		// Row 0 is collected through the message menu, and the full-text screen for row 1 is
		// collected through the long-press menu on content_ll.
		messageMenu(again, 0, "收藏");
		assertTrue(ChatDAO.getInstance().isExistCollectMsgId(list(again).get(0).getMsgid(), 1001));

		ChatContentModel message = list(again).get(1);
		Intent full = new Intent(app, ShowBigContentActivity.class).putExtra("content_model", message);
		Activity big = Robolectric.buildActivity(ShowBigContentActivity.class, full).setup().get();
		big.findViewById(R.id.content_ll).performLongClick();
		pick((AdapterView<?>) menuItem("收藏").getParent(), "收藏");
		assertTrue(ChatDAO.getInstance().isExistCollectMsgId(message.getMsgid(), 1001));
	}

	/** A long press beside the full text opens its menu and leaves the full text open. */
	@Test
	public void aLongPressBesideTheFullTextOpensItsMenuAndKeepsItOpen() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "一段很长的文字");
		await(() -> list(chat).size() == 1);
		Intent full = new Intent(app, ShowBigContentActivity.class).putExtra("content_model", list(chat).get(0));
		Activity big = Robolectric.buildActivity(ShowBigContentActivity.class, full).setup().get();
		View root = big.findViewById(R.id.content_ll).getRootView();
		assertShown(big.findViewById(R.id.image_text_tv));
		// a finger held on the margin left of the text, then lifted
		long t = android.os.SystemClock.uptimeMillis();
		// A touch at x 10, y 960 on the root view. The looper advances 900 ms before the finger
		// lifts, which is longer than the platform's long-press timeout.
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 960, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 10, 960, 0));
		idle();
		// The menu dialog shows and the screen is not finishing.
		assertShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview));
		assertFalse(big.isFinishing());
	}

	/** The title bars of 消息, the chat, 聊天信息 and 查找聊天记录 show no 确定 that would do nothing. */
	@Test
	public void titleBarsShowNoOkThatDoesNothing() throws Exception {
		// The conversation tab, the chat, its info screen and its search screen are opened in
		// turn. Each screen's description from StartDriver.screen is checked for «确定».
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "你好");
		assertTrue(StartDriver.tap(chat.findViewById(R.id.function_button)));
		ChatInfoActivity info = next(ChatInfoActivity.class);
		assertTrue(StartDriver.tap(info.findViewById(R.id.check_recode_view)));
		ChatSearchActivity search = next(ChatSearchActivity.class);
		for (Activity screen : new Activity[] {main, chat, info, search})
			assertFalse(StartDriver.screen(screen), StartDriver.screen(screen).contains("«确定»"));
	}

	@Test
	public void groupSettingsShowMembersRenamePinMuteAndQuit() throws Exception {
		ChatActivity group = openGroup();
		String groupId = group.getIntent().getStringExtra("chatid");
		group.findViewById(R.id.function_button).performClick();
		ChatInfoActivity info = next(ChatInfoActivity.class);
		// The title carries the member count (3) once the members have loaded.
		await(() -> text(info.getWindow().getDecorView(), R.id.top_title_tv).contains("(3)"));
		// Every listed settings row must be on screen.
		for (int row : new int[] {R.id.chat_group_rename, R.id.chat_group_qrcode, R.id.group_management_rel,
				R.id.manager_change_rel, R.id.check_recode_view, R.id.delete_recode_view, R.id.quitButton,
				R.id.search_layout, R.id.top_status_view, R.id.hide_status_view, R.id.add_contact_status_view})
			assertShown(info.findViewById(row));

		info.findViewById(R.id.chat_group_rename).performClick();
		ChatUpdataActivity rename = next(ChatUpdataActivity.class);
		((EditText) rename.findViewById(R.id.chat_name_et)).setText("项目组");
		// Saving the new name updates ChatDAO's subject and the server's group name, and the chat
		// underneath retitles to 项目组(3).
		assertTrue(StartDriver.tap(rename.findViewById(R.id.function_text_button)));
		await(() -> "项目组".equals(ChatDAO.getInstance().getChatSubject(groupId, 1001)));
		assertEquals("项目组", server.groups.groups.get(groupId).name);
		// the open chat, under 聊天信息, takes the new name
		await(() -> "项目组(3)".equals(text(group.getWindow().getDecorView(), R.id.top_title_tv)));

		info.findViewById(R.id.top_status_view).performClick();
		await(() -> ChatDAO.getInstance().getChatModel(groupId, 1001).getIsTop() == 1);
		info.findViewById(R.id.hide_status_view).performClick();
		await(() -> ChatDAO.getInstance().getHideStatus(groupId, 1001) == 1);

		// The second account connects before the quit. After the quit, the int at byte 8 of what
		// lisi.next(91) returns is 1001.
		RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
		info.findViewById(R.id.quitButton).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		await(info::isFinishing);
		// The quitting user 1001 is gone from the server's member list.
		assertEquals("[1002, 1003]", server.groups.groups.get(groupId).members.toString());
		assertEquals(1001, ByteBuffer.wrap(lisi.next(91)).getInt(8));
	}

	@Test
	public void theAddButtonInvitesPeopleIntoAGroupMadeInTheApp() throws Exception {
		ChatActivity group = openGroup();
		String groupId = group.getIntent().getStringExtra("chatid");
		group.findViewById(R.id.function_button).performClick();
		ChatInfoActivity info = next(ChatInfoActivity.class);
		await(() -> text(info.getWindow().getDecorView(), R.id.top_title_tv).contains("(3)"));
		// the login's limit lets the group grow: the add button opens the contact book
		List<ChatMemberModel> items = ReflectionHelpers.getField(info, "listData");
		// The grid's add cell is found as the first item whose itemtype is 1.
		int add = 0;
		while (items.get(add).getItemtype() != 1) add++;
		((GridView) info.findViewById(R.id.member_item_gv)).performItemClick(null, add, add);
		ShadowActivity.IntentForResult book = shadowOf(info).getNextStartedActivityForResult();
		// The contact book is started with request code 112. The result handed back lists the
		// current three members plus 1004.
		assertEquals(112, book.requestCode);
		shadowOf(info).receiveResult(book.intent, Activity.RESULT_OK, new Intent()
				.putIntegerArrayListExtra("seleceted_group_member", new ArrayList<>(Arrays.asList(1001, 1002, 1003, 1004))));
		// 1004 is the one new member, and the wait ends when the server's group holds it.
		await(() -> server.groups.groups.get(groupId).members.contains(1004));
	}

	/**
	 * lisi's phone uploads the file and sends it to zhangsan as a message of the given type; zhangsan's
	 * chat with lisi is open and has a memory card.
	 */
	private ChatActivity receivedFromLisi(File file, int type, HashMap<String, String> params) throws Exception {
		// Holds the upload result: the server's token on success or the string error on failure,
		// so the wait ends either way.
		AtomicReference<String> token = new AtomicReference<>();
		new FileUploader(new FileUploader.UploadListener() {
			public void onSuccess(String result) { token.set(result); }
			public void onError() { token.set("error"); }
			public void onCancel() { }
			public void onTransferred(int p) { }
		}, type, app).upload(params, file.getAbsolutePath());
		await(() -> token.get() != null);
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		// The message from 1002 names the uploaded file's name, token and length. Its msgid, 9600
		// plus the type, differs for each type used.
		new RawImClient(9003, "lisi", "ls123456").send(new Out0061(1002, 1001, "", 9600L + type, 0, type, 0, 0, 0, 1800000000, "",
				file.getName(), token.get(), (int) file.length()).encode());
		await(() -> list(chat).size() == 1);
		// The received row's attachment URL equals the token, so the message was stored with it.
		assertEquals(token.get(), list(chat).get(0).getAttachmentUrl());
		// With no permissions given, allow only mounts external storage and registers its space.
		allow();
		return chat;
	}

	/** A memory card with room, and what the user allows on the permission dialogs. */
	private void allow(String... permissions) {
		shadowOf(app).grantPermissions(permissions);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, 50000 free and 50000 available on the external storage
		// directory.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void thePlusPanelStaysOpenItsItemsOpenTheirScreensAndTheKeyboardClosesIt() throws Exception {
		allow(Manifest.permission.ACCESS_COARSE_LOCATION);
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		View plus = chat.findViewById(R.id.iv_bottom_menu_option), panel = chat.findViewById(R.id.bottom_menu_layout);
		GridView grid = chat.findViewById(R.id.menu_grid_view);
		// 图片, 文件 and 位置, each a tap in the panel that + has opened
		Object[][] items = {{0, GalleryActivity.class}, {5, FileSelectActivity.class}, {4, LocationActivity.class}};
		for (Object[] item : items) {
			assertTrue(StartDriver.tap(plus));
			assertShown(grid);
			assertTrue(StartDriver.tap(grid.getChildAt((Integer) item[0])));
			// started both checks and consumes each started intent, so the next item's check sees
			// only its own intent.
			started((Class<? extends Activity>) item[1]);
		}
		// 位置 leaves the panel open; the keyboard, opening, makes the chat area shorter, which closes it
		assertEquals(View.VISIBLE, panel.getVisibility());
		View root = chat.getWindow().getDecorView();
		// Measuring and laying out with exact specs gives the decor a height of 1100 px. The panel
		// is checked only after idling, once the chat has had the change.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1100);
		idle();
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** + -> 图片 -> Camera: a cell shows its picture, a finger on it opens the preview, on its box picks it and 发送 shows. */
	@Test
	public void galleryCellsShowTheirPicturesWhichOpenThePreviewAndTheirBoxesPick() throws Exception {
		allow();
		// A media content provider at authority media, with one picture in the Camera folder and a
		// 60 by 40 stub bitmap for thumbnails.
		Robolectric.setupContentProvider(ChatMediaJobsTest.MediaStoreFixture.class, "media");
		ChatMediaJobsTest.picture("Camera", "a.jpg");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565));
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		assertTrue(StartDriver.tap(chat.findViewById(R.id.iv_bottom_menu_option)));
		assertTrue(StartDriver.tap(((GridView) chat.findViewById(R.id.menu_grid_view)).getChildAt(0)));
		Activity gallery = next(GalleryActivity.class);
		assertTrue(StartDriver.tap(((GridView) gallery.findViewById(R.id.gallery_gridview)).getChildAt(0)));
		Activity folder = next(GalleryFolderListActivity.class);
		View send = folder.findViewById(R.id.pic_send), cell = ((GridView) folder.findViewById(R.id.gallery_list_gridview)).getChildAt(0);
		ImageView picture = cell.findViewById(R.id.folder_list_item_img);
		// The wait ends when the cell's drawable holds a bitmap.
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		assertShown(picture);
		// 发送 stays hidden until a picture is ticked with the cell's check box.
		assertFalse(send.isShown());
		assertTrue(StartDriver.tap(picture));
		started(PicturePreviewActivity.class);
		assertTrue(StartDriver.tap(cell.findViewById(R.id.folder_list_item_check)));
		assertShown(send);
	}

	@Test
	public void theLongPressMenuShowsMoreWholeAndItStartsTheMultiSelect() throws Exception {
		// The received text is the chat's last row, which is the child long-pressed below.
		server.sendText(1002, 1001, 9231L, "明天开会");
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		await(() -> list(chat).size() == 1);
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		assertShown(rows);
		assertTrue(StartDriver.longPress(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvChatContent)));
		View more = menuItem("更多");
		AdapterView<?> menu = (AdapterView<?>) more.getParent();
		assertShown(more);
		// The item's right edge stays inside the popup's width.
		assertTrue(more.getRight() <= menu.getWidth());
		// each two-character item fits its share of the popup as a phone draws it, a character as wide as the
		// text size (the test's graphics count a character 1 px)
		TextView word = more.findViewById(R.id.dialog_list_item_tv);
		// Example: a 120 px wide item whose two characters measure 2 px, at a text size of 30 px,
		// needs 120 - 2 + 60 = 178 px. It fits only when each child's share of the menu is at
		// least 178 px.
		assertTrue(more.getWidth() - word.getPaint().measureText("更多") + 2 * word.getTextSize() <= menu.getWidth() / menu.getChildCount());
		assertTrue(StartDriver.tap(more));
		// 更多 turns on multi-select: the options bar and the row's check box show, and the input
		// bar is gone.
		assertShown(chat.findViewById(R.id.view_more_option), rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.checkbox_text));
		assertEquals(View.GONE, chat.findViewById(R.id.im_chat_bottom_layout).getVisibility());
	}

	@Test
	public void holdingPressToTalkSendsTheVoiceAndAShortHoldIsTooShort() throws Exception {
		allow(Manifest.permission.RECORD_AUDIO);
		RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		// iv_chat_type switches the input to the hold-to-talk bar.
		assertTrue(StartDriver.tap(chat.findViewById(R.id.iv_chat_type)));
		View talk = chat.findViewById(R.id.chat_talk_layout);
		assertEquals("按住 说话", text(talk, R.id.chat_talk_layout_text));
		// The 900 ms hold only toasts 录音过短, and the 3000 ms hold then sends one message.
		assertTrue(StartDriver.touch(talk, 900));
		assertEquals("录音过短", StartDriver.lastToast());
		assertTrue(StartDriver.touch(talk, 3000));
		// lisi gets a voice (type 2) of 3 seconds
		await(() -> server.messageCount() == 1);
		// The raw packet the second account reads has byte 49 equal to 2 and the int at byte 77
		// equal to 3.
		byte[] voice = lisi.next(63);
		assertEquals(2, voice[49]);
		assertEquals(3, ByteBuffer.wrap(voice).getInt(77));
	}

	@Test
	public void aPictureFromAnotherUserIsDownloadedAndShown() throws Exception {
		// lisi's phone uploads a picture and sends it with its file name and token
		File picture = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 80 by 60 PNG, so the width of the bitmap shown in the row can be compared.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChatActivity chat = receivedFromLisi(picture, 1, new HashMap<>(Collections.singletonMap("filetype", "1")));
		// Builds the row once before waiting. The view is not used, so only what the adapter does
		// while building it matters here.
		row(chat, 0);
		await(() -> list(chat).get(0).getAttachment() != null && new File(list(chat).get(0).getAttachment()).length() == picture.length());
		// The row's picture is the downloaded file at its full width of 80.
		Bitmap shown = ((BitmapDrawable) ((ImageView) row(chat, 0).findViewById(R.id.ivImageIco)).getDrawable()).getBitmap();
		assertEquals(80, shown.getWidth());
	}

	@Test
	public void aFileFromAnotherUserIsDownloadedOnTapAndThenOpened() throws Exception {
		File report = new File(app.getCacheDir(), "周报.txt");
		Files.write(report.toPath(), "本周完成了文件服务".getBytes(StandardCharsets.UTF_8));
		ChatActivity chat = receivedFromLisi(report, 4, null);
		// The row reads 未下载 before any click, and the click then downloads the file.
		assertEquals("未下载", text(row(chat, 0), R.id.tvAttachmentProgress));
		row(chat, 0).findViewById(R.id.chatContentCell).performClick();
		await(() -> list(chat).get(0).getAttachment() != null && new File(list(chat).get(0).getAttachment()).length() == report.length());
		idle();
		assertEquals("本周完成了文件服务", new String(Files.readAllBytes(new File(list(chat).get(0).getAttachment()).toPath()), StandardCharsets.UTF_8));
		// A second click on the downloaded file opens it with ACTION_VIEW, type text/plain and a
		// content URI.
		row(chat, 0).findViewById(R.id.chatContentCell).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals("content", open.getData().getScheme());
	}

	@Test
	public void aVoiceFromAnotherUserIsDownloadedAndPlayedOnTap() throws Exception {
		File voice = new File(app.getCacheDir(), "1800000000.amr");
		// The file starts with the AMR header text, and the media player's duration comes from the
		// 3000 ms media info set below.
		Files.write(voice.toPath(), "#!AMR\n0123456789".getBytes(StandardCharsets.UTF_8));
		ChatActivity chat = receivedFromLisi(voice, 2, null);
		row(chat, 0);
		await(() -> list(chat).get(0).getAttachment() != null && new File(list(chat).get(0).getAttachment()).length() == voice.length());
		idle();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		// Child 1 of the list is the voice row, after the leading row. Clicking it starts
		// VoicePlayer's media player and sets the message's listen flag to 1.
		rows.getChildAt(1).findViewById(R.id.voiceLayout).performClick();
		idle();
		MediaPlayer player = ReflectionHelpers.getField(com.evlenor.ecloud.utils.VoicePlayer.getInstance(), "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(1, list(chat).get(0).getListenflag());
	}

	@Test
	public void aVideoBeforeTheLastMessageIsDownloadedShownAndPlayedOnTap() throws Exception {
		File video = new File(app.getCacheDir(), "clip.mp4");
		// 2048 zero bytes, compared only by length after the download.
		Files.write(video.toPath(), new byte[2048]);
		ChatActivity chat = receivedFromLisi(video, 3, null);
		// A text after the video means the video is no longer the chat's last message.
		server.sendText(1002, 1001, 9604L, "看看这段视频");
		await(() -> list(chat).size() == 2 && list(chat).get(0).getAttachment() != null
				&& new File(list(chat).get(0).getAttachment()).length() == video.length());
		idle();
		// the row that the download updates: its position after the header, less the first visible one
		ListView rows = ReflectionHelpers.getField(chat, "chatListView");
		View row = rows.getChildAt(1 - rows.getFirstVisiblePosition());
		// The play icon shows on the video row once the download has updated it, and clicking the
		// row starts VideoPlayerActivity with the downloaded path.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivVideoPlayerIcon).getVisibility());
		row.findViewById(R.id.chatContentCell).performClick();
		assertEquals(list(chat).get(0).getAttachment(), started(com.evlenor.ecloud.im.video.VideoPlayerActivity.class).getStringExtra("videosrcpath"));
	}

	@Test
	public void syncedYhwyAndGroupConversationsOpenWithTheirNamesAndANoticeCardRowShowsItsTitle() throws Exception {
		allow(Manifest.permission.RECORD_AUDIO);
		// A notice card with msgtype 1 from 1002, so the conversation list has a row whose preview
		// is the card's title.
		server.sendText(1002, 1001, 9221L, "{\"type\":\"biguiyuanApp\",\"msgtype\":1,\"title\":\"明天放假\","
				+ "\"summary\":\"全体员工\",\"appurl\":\"http://im.corp.example:8091/notice/1\"}");
		await(() -> ChatDAO.getInstance().getChatContentModel(9221L) != null);
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConversationFragment conversations = new ConversationFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
		idle();
		// the tab's menu: 同步会话
		main.findViewById(R.id.function_button).performClick();
		// The tab's function button opens a popup whose list item 2 starts
		// ChatSyncConversationsActivity. The wait ends when the synced notice chat exists for user
		// 1001.
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pmenulist);
		menu.performItemClick(null, 2, 2);
		StartDriver.assertShown(next(ChatSyncConversationsActivity.class).findViewById(R.id.close_tv));
		await(() -> ChatDAO.getInstance().existChat("1700000150000010020", 1001));

		ListView rows = main.findViewById(R.id.lv_conversation);
		List<ChatModel> chats = ReflectionHelpers.getField(conversations, "listData");
		// the list reloads a second after the sync's notice
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		await(() -> chats.stream().anyMatch(chat -> chat.getChattype() == 7));
		// Adapter positions are list indexes plus 1 for the leading row, so a value of 0 means the
		// chat was not found.
		int notice = 0, yhwy = 0;
		for (int i = 0; i < chats.size(); i++) {
			if (chats.get(i).getChatid().equals("1002")) notice = i + 1;
			if (chats.get(i).getChattype() == 7) yhwy = i + 1;
		}
		assertEquals("明天放假", text(rows.getAdapter().getView(notice, null, rows), R.id.tv_lastChatContent));
		assertEquals("部门通知", text(rows.getAdapter().getView(yhwy, null, rows), R.id.contact_name_tv));
		rows.performItemClick(null, yhwy, yhwy);
		YhwyChatActivity chat = next(YhwyChatActivity.class);
		assertEquals("部门通知", text(chat.getWindow().getDecorView(), R.id.top_title_tv));
		assertFalse(StartDriver.screen(chat), StartDriver.screen(chat).contains("«确定»"));
		// its list takes most of the screen over one input row; + opens its grid in columns; a text sent shows whole
		ListView messages = chat.findViewById(R.id.broadcast_chat_lv);
		View input = chat.findViewById(R.id.et_message), plus = chat.findViewById(R.id.iv_bottom_menu_option);
		assertShown(input);
		// The message list is taller than 960 px.
		assertTrue(messages.getHeight() > 1920 / 2);
		Rect row = new Rect();
		input.getGlobalVisibleRect(row);
		// The mode switch, + and send each span the input's vertical centre, so all four sit in
		// one row.
		for (int id : new int[] {R.id.iv_chat_type, R.id.iv_bottom_menu_option, R.id.send_button}) {
			Rect at = new Rect();
			assertTrue(chat.findViewById(id).getGlobalVisibleRect(at) && at.contains(at.centerX(), row.centerY()));
		}
		assertTrue(StartDriver.tap(plus));
		GridView grid = chat.findViewById(R.id.menu_grid_view);
		assertShown(grid);
		// Cells 0 and 2 share a top, so the grid has at least three columns.
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
		RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
		((EditText) input).setText("部门会议改到下午三点，请准时参加");
		assertTrue(StartDriver.tap(chat.findViewById(R.id.send_button)));
		await(() -> messages.getAdapter().getCount() == 1);
		assertShown(messages);
		TextView sent = messages.getChildAt(0).findViewById(R.id.tvChatContent);
		Rect seen = new Rect();
		// The row's visible rectangle is as tall as the text view, so the text is not clipped.
		assertTrue(sent.getGlobalVisibleRect(seen) && seen.height() == sent.getHeight());
		// the server takes it (no resend mark) and hands it on to 李四, a member of the notice's group
		await(() -> ((ChatContentModel) messages.getAdapter().getItem(0)).getSendflag() == 0);
		assertEquals(View.GONE, messages.getChildAt(0).findViewById(R.id.ivSendStatus).getVisibility());
		// The packet read has the notice chat's id in bytes 16 to 34 and the sent text from byte
		// 87 to the end.
		byte[] got = lisi.next(63);
		assertEquals("1700000150000010020", new String(got, 16, 19, StandardCharsets.UTF_8));
		assertEquals("部门会议改到下午三点，请准时参加", new String(got, 87, got.length - 87, StandardCharsets.UTF_8));
		// «按住 说话»: a short hold says 录音过短, a 3 s hold sends a 3" voice
		assertTrue(StartDriver.tap(chat.findViewById(R.id.iv_chat_type)));
		View talk = chat.findViewById(R.id.chat_talk_layout);
		assertShown(talk);
		assertTrue(StartDriver.touch(talk, 900));
		assertEquals("录音过短", StartDriver.lastToast());
		assertTrue(StartDriver.touch(talk, 3000));
		// receivedFrom(1001) holds 61 twice, once for the text and once for the voice, and the
		// voice's row then reads 3".
		await(() -> Collections.frequency(server.receivedFrom(1001), 61) == 2);
		assertEquals("3\"", text(messages.getAdapter().getView(1, null, messages), R.id.tvVoiceSize));

		// the synced group opens with its name and members, and texts sent in it keep its name
		await(() -> ChatDAO.getInstance().getChatMemberCount("1700000000000010010") == 3);
		// The synced group's adapter position, again its list index plus 1.
		int group = 0;
		for (int i = 0; i < chats.size(); i++) {
			if (chats.get(i).getChatid().equals("1700000000000010010")) group = i + 1;
		}
		rows.performItemClick(null, group, group);
		ChatActivity groupChat = next(ChatActivity.class);
		assertEquals("项目群(3)", text(groupChat.getWindow().getDecorView(), R.id.top_title_tv));
		send(groupChat, "收到");
		send(groupChat, "好的");
		// Five messages are at the server: the injected card, the notice text, the voice and the
		// two group texts. The group keeps its synced name.
		await(() -> server.messageCount() == 5);
		assertEquals("项目群", server.groups.groups.get("1700000000000010010").name);

		// in English the notice chat's + grid reads Pictures and Camera, and they open the gallery and the camera
		StartDriver.language(1);
		YhwyChatActivity english = Robolectric.buildActivity(YhwyChatActivity.class, chat.getIntent()).setup().get();
		GridView cells = english.findViewById(R.id.menu_grid_view);
		assertTrue(StartDriver.tap(english.findViewById(R.id.iv_bottom_menu_option)));
		assertEquals("Pictures", text(cells.getChildAt(0), R.id.title_tv));
		assertTrue(StartDriver.tap(cells.getChildAt(0)));
		started(GalleryActivity.class);
		assertTrue(StartDriver.tap(english.findViewById(R.id.iv_bottom_menu_option)));
		assertTrue(StartDriver.tap(cells.getChildAt(1)));
		// Cell 1 starts the camera with ACTION_IMAGE_CAPTURE.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** A notice card that a member sends to the synced notice chat leaves the chat showing its other messages. */
	@Test
	public void aNoticeCardInTheNoticeChatLeavesItsOtherMessagesShown() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
		idle();
		// the tab's menu: 同步会话
		main.findViewById(R.id.function_button).performClick();
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pmenulist);
		menu.performItemClick(null, 2, 2);
		next(ChatSyncConversationsActivity.class);
		await(() -> ChatDAO.getInstance().existChat("1700000150000010020", 1001));
		RawImClient lisi = new RawImClient(9003, "lisi", "ls123456");
		// The second account sends a notice card and then a plain text into the synced notice
		// chat.
		lisi.send(new Out0061(1002, 0, "1700000150000010020", 9231L, 1, 0, 0, 0, 0, 1800000000,
				"{\"type\":\"biguiyuanApp\",\"msgtype\":1,\"title\":\"明天放假\",\"summary\":\"全体员工\"}", "", "", 0).encode());
		lisi.send(new Out0061(1002, 0, "1700000150000010020", 9232L, 1, 0, 0, 0, 0, 1800000001, "请查收", "", "", 0).encode());
		await(() -> ChatDAO.getInstance().getChatContentModel(9232L) != null);
		// The screen is built only once the text is stored and getUserLogintype(1002) is non-zero.
		await(() -> ECloudApp.i().getUserLogintype(1002) != 0);
		Intent notices = new Intent(app, YhwyChatActivity.class).putExtra("subject", "部门通知").putExtra("chatid", "1700000150000010020");
		YhwyChatActivity chat = Robolectric.buildActivity(YhwyChatActivity.class, notices).setup().get();
		ListView messages = chat.findViewById(R.id.broadcast_chat_lv);
		assertShown(messages);
		// Two children show, and the card does not hide the text after it at child 1.
		assertEquals(2, messages.getChildCount());
		assertEquals("请查收", text(messages.getChildAt(1), R.id.tvChatContent));
		// 李四 is logged in on his phone: his row shows the phone mark, not the away mark
		ImageView mark = messages.getChildAt(1).findViewById(R.id.ivLeaveIco);
		assertShown(mark);
		// The mark is the state_phone drawable.
		assertEquals(R.drawable.state_phone, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	/** A message of the chat opened on top does not show in the chat under it. */
	@Test
	public void aMessageOfTheChatOnTopStaysOutOfTheChatUnderIt() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity lisi = next(ChatActivity.class);
		IMManager.getInstance().launchChat(host, 1003);
		ChatActivity wangwu = next(ChatActivity.class);
		// The text from 1003 goes into the chat opened second. After idling, the first chat's list
		// is still empty.
		server.sendText(1003, 1001, 9301L, "在开会");
		await(() -> list(wangwu).size() == 1);
		idle();
		assertEquals(0, list(lisi).size());
	}

	/** Two pictures that the host forwards to one chat keep their own files. */
	@Test
	public void picturesForwardedByTheHostKeepTheirOwnFiles() throws Exception {
		server.sendText(1002, 1001, 9302L, "把图发我");
		await(() -> ChatDAO.getInstance().getChatContentModel(9302L) != null);
		List<String> files = new ArrayList<>();
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			File picture = new File(app.getCacheDir(), name);
			// Each file's bytes are its own name, so reading a stored path back tells which file
			// it is.
			Files.write(picture.toPath(), name.getBytes(StandardCharsets.UTF_8));
			IMManager.getInstance().launchForward2IM(host, 1, picture.getName(), picture.getAbsolutePath(), (int) picture.length());
			ForwardActivity forward = next(ForwardActivity.class);
			((ListView) forward.findViewById(R.id.forward_list_view)).performItemClick(null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// Each forward is awaited by its attachment name before the next one starts, and its
			// stored path is kept.
			await(() -> name.equals(ChatDAO.getInstance().loadLastToOtherChatContent("1002", 1001).getAttachmentName()));
			files.add(ChatDAO.getInstance().loadLastToOtherChatContent("1002", 1001).getAttachment());
		}
		// The first stored file still holds a.jpg after the second forward, so the two forwards
		// did not share a path.
		assertEquals("a.jpg", new String(Files.readAllBytes(new File(files.get(0)).toPath()), StandardCharsets.UTF_8));
		assertEquals("b.jpg", new String(Files.readAllBytes(new File(files.get(1)).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aTextInBracesIsForwardedAsItIs() throws Exception {
		IMManager.getInstance().launchChat(host, 1002);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "{周报}");
		await(() -> server.messageCount() == 1 && list(chat).size() == 1);
		messageMenu(chat, 0, "转发");
		ForwardActivity forward = next(ForwardActivity.class);
		// The forward screen receives exactly the sent text, braces included.
		assertEquals("{周报}", forward.getIntent().getStringExtra("value"));
	}
}
