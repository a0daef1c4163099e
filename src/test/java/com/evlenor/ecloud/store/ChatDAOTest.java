/*
 * Robolectric tests of ChatDAO and the code that reads it. They cover saving received messages,
 * paging them, the conversation list, members, fixed groups, files, favorites, unread totals, chat
 * migration and mute state. setUp resets the DatabaseHelper singleton by reflection, makes ME the
 * logged-in user, and adds BOB to im_user so chat subjects and sender names resolve to "Bob".
 * Messages are built by received and stored with saveChatContent. Conversation loads run on
 * ConversationController's worker thread and are awaited through a proxied ConversationScreen.
 */
package com.evlenor.ecloud.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.controller.ConversationController;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.ui.ConversationScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ChatDAOTest {

    static final int ME = 100;
    static final int BOB = 200;

    ChatDAO dao;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // each test gets a new application, so the helper of the previous one is dropped
        Field field = DatabaseHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        ECloudApp.i().getLoginInfo().setUserid(ME);
        dao = ChatDAO.getInstance();
        // The database is opened with the helper's key so raw SQL can seed rows the DAO has no
        // setter for, such as this im_user entry.
        db = DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DatabaseHelper.DB_KEY);
        db.execSQL("insert into im_user(user_id,username,enterpriseid) values(?,?,1)", new Object[]{BOB, "Bob"});
    }

    /** A message from BOB to ME in the single chat "200", as ReceiveChatMessage builds it. */
    static ChatContentModel received(long msgid, int chattime, String text) {
        ChatContentModel model = new ChatContentModel();
        model.setMsgid(msgid);
        model.setChatid(String.valueOf(BOB));
        model.setUserid(BOB);
        model.setSelfid(ME);
        model.setContent(text);
        model.setChattime(chattime);
        model.setFromToFlag(1);
        return model;
    }

    @Test
    public void receivedMessageIsStoredOnceWithItsConversationAndLoadedInOrder() {
        // This saves twenty-five messages, m1 to m25, at times 1600 to 16000, 600 apart, so each
        // one is newer than the one before.
        for (int i = 1; i <= 25; i++) {
            assertNotNull(dao.saveChatContent(0, received(i, 1000 + i * 600, "m" + i), true));
        }
        ChatContentModel again = received(3, 9999, "again");
        // A repeated msgid for the same self id is refused: null comes back and the model's id
        // stays 0. The check is per owner, so msgid 3 is not found for BOB.
        assertNull(dao.saveChatContent(0, again, true));
        assertEquals(0, again.getId());
        assertTrue(dao.isExistMsgId(3, ME));
        assertFalse(dao.isExistMsgId(3, BOB));

        ChatModel chat = dao.getChat("200", ME);
        assertEquals("m25", chat.getContent());
        // The chat row follows the latest save, and the refused duplicate did not add to the
        // unread count.
        assertEquals(25, chat.getUnReadCount());
        assertEquals("Bob", chat.getSubject());

        // newest page first, shown oldest first (ChatMessageLoad type 0)
        ArrayList<ChatContentModel> page = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        // This asks for 20 of 25 messages, so the newest twenty, m6 to m25, come back oldest
        // first; the same ids set is handed to the older load below.
        dao.loadNewChatContent("200", ME, page, 20, ids);
        assertEquals(20, page.size());
        assertEquals("m6", page.get(0).getContent());
        assertEquals("m25", page.get(19).getContent());
        assertEquals("Bob", page.get(19).getUsername());

        // pull down: the messages before the first one shown (type 1)
        ArrayList<ChatContentModel> older = new ArrayList<>();
        // This loads everything before m6's time, 1000 + 6 × 600 = 4600, which is m1 to m5.
        dao.loadChatContents("200", ME, page.get(0).getChattime(), older, ids);
        assertEquals(5, older.size());
        assertEquals("m1", older.get(0).getContent());
        assertEquals("m1", dao.getFirstChatRecord(String.valueOf(ME), "200").getContent());

        ArrayList<ChatContentModel> history = new ArrayList<>();
        // The search text "m2" matches every message whose content contains it, which gives m2
        // plus m20 to m25.
        dao.loadHistoryChatContent("200", 10, 0, "m2", history, ME, 0);
        assertEquals(7, history.size()); // m2, m20..m25
        assertEquals("m2", history.get(0).getContent());
    }

    @Test
    public void conversationListPinsFirstLeavesRemovedOutAndMarksRead() throws Exception {
        // Chat 200 gets the oldest time, 1000, and groups g1 and g2 follow at 2000 and 3000, saved
        // with first argument 1.
        dao.saveChatContent(0, received(1, 1000, "old"), false);
        ChatContentModel group = received(2, 2000, "newer");
        group.setChatid("g1");
        dao.saveChatContent(1, group, false);
        ChatContentModel third = received(3, 3000, "newest");
        third.setChatid("g2");
        dao.saveChatContent(1, third, false);

        // Pinning puts 200 ahead of g1 even though it is older, and the removed g2 is left out of
        // the list.
        dao.setTop("200");
        dao.removeChat("g2", ME);
        List<ChatModel> list = loadConversations();
        assertEquals(2, list.size());
        assertEquals("200", list.get(0).getChatid());
        assertEquals("g1", list.get(1).getChatid());

        // a new message shows the removed chat again
        ChatContentModel back = received(4, 4000, "back");
        back.setChatid("g2");
        dao.saveChatContent(1, back, false);
        list.clear();
        // This reads straight from the DAO: 200 stays pinned at index 0, and g2, now newest at
        // 4000, comes before g1.
        dao.loadRecentChat(list, ME);
        assertEquals("g2", list.get(1).getChatid());
        // Both g2 messages, 3 and 4, are unread, so removing the chat did not clear its count.
        assertEquals(2, list.get(1).getUnReadCount());

        dao.updateMessageRead("g2", ME);
        assertEquals(0, dao.getUnreadCount("g2", ME));
        // Marking the chat read also sets readflag on the stored message with msgid 4.
        assertEquals(1, dao.getChatContentModel(4L).getReadflag());
    }

    /** The list as ConversationController hands it to the conversation screen. */
    static List<ChatModel> loadConversations() throws InterruptedException {
        // The controller loads on its own thread, so the latch lets the test wait up to 10 seconds
        // for the first list.
        CountDownLatch loaded = new CountDownLatch(1);
        List<ChatModel> shown = new ArrayList<>();
        // The proxy stands in for the screen: every call returns null, and only
        // notifyDataSetChanged with arguments copies the list it is given.
        ConversationScreen screen = (ConversationScreen) Proxy.newProxyInstance(ConversationScreen.class.getClassLoader(),
                new Class<?>[]{ConversationScreen.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDataSetChanged") && args != null) {
                        shown.addAll((List<ChatModel>) args[0]);
                        loaded.countDown();
                    }
                    return null;
                });
        ConversationController controller = new ConversationController(ECloudApp.i(), screen);
        controller.initialize(ME, "me");
        controller.loadData("");
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // This stops the controller's worker once the list has arrived.
        controller.destroy();
        return shown;
    }

    @Test
    public void deletingAChatRemovesItsMessagesAndMembers() {
        ChatContentModel model = received(1, 1000, "hi");
        model.setChatid("g1");
        dao.saveChatContent(1, model, false);
        // The member row is written by SQL, and the count then sees one member for g1.
        db.execSQL("insert into im_chat_member(chatid,userid,username) values('g1',?,'Bob')", new Object[]{BOB});
        assertEquals(1, dao.getChatMemberCount("g1"));

        // deleteChat clears the chat row, its message with msgid 1 and its members, as the three
        // checks show.
        dao.deleteChat("g1", ME);
        assertFalse(dao.existChat("g1", ME));
        assertFalse(dao.isExistMsgId(1, ME));
        assertEquals(0, dao.getChatMemberCount("g1"));
    }

    @Test
    public void groupMembersSubjectAndFixedGroups() {
        ChatContentModel model = received(1, 1000, "hi");
        model.setChatid("g1");
        dao.saveChatContent(1, model, false);
        db.execSQL("insert into im_chat_member(chatid,userid,username) values('g1',?,'Bob')", new Object[]{BOB});
        db.execSQL("insert into im_chat_member(chatid,userid,username) values('g1',300,'Carol')");
        dao.updateChatSubject("Team", 1500, "g1", ME);
        assertEquals("Team", dao.getChatSubject("g1", ME));
        ArrayList<ChatMemberModel> members = dao.loadChatMember("g1");
        assertEquals("Bob", members.get(0).getUsername());
        assertEquals("Carol", members.get(1).getUsername());
        // Member names are joined with "、" in the order loadChatMember returns them.
        assertEquals("Bob、Carol", dao.getChatMemberName("g1"));
        // The member ids are given in the reverse of their insert order and still find g1.
        assertEquals("g1", dao.findChatGroupID(new int[]{300, BOB}));

        dao.updateFGroupType("f1", 1, "Dept");
        // ME joins f1 with usertype 1, and the test expects that to make ME both a manager and a
        // member.
        db.execSQL("insert into im_fgroup_member(groupid,userid,usertype) values('f1',?,1)", new Object[]{ME});
        ArrayList<ChatModel> fixed = IMManager.getInstance().loadFGroupList(ME);
        assertEquals("Dept", fixed.get(0).getSubject());
        assertEquals(1, dao.getFgroupType("f1"));
        assertTrue(dao.isFvManager("f1", ME));
        assertTrue(dao.checkIsFixChatMember("f1", ME));
    }

    @Test
    public void chatFilesAndFavorites() {
        ChatContentModel file = received(7, 1000, "");
        file.setContenttype(4);
        file.setAttachmentName("a.pdf");
        dao.saveChatContent(0, file, false);
        dao.saveChatFile(file.toChatFileModel());
        ArrayList<ChatFileModel> files = dao.loadFileByChat(ME, "200");
        assertEquals("a.pdf", files.get(0).getFileName());
        // The download status is set by msgid "7" but read back by the file row's id, so both keys
        // must lead to the same file.
        dao.updateFileDownloadStatus("7", 1);
        assertEquals(1, dao.getFileDownloadStatus(String.valueOf(files.get(0).getId())));

        dao.saveCollectionContent(0, file, ME, false);
        assertTrue(dao.isExistCollectMsgId(7, ME));
        ChatFavoriteModel synced = new ChatFavoriteModel();
        synced.setId(50);
        synced.setMsg_id(8);
        synced.setSerder(BOB);
        synced.setMessage("note");
        synced.setSendtime("1200");
        synced.setUpdatetype(1);
        synced.setUpdatetime(1300);
        // A synced favorite with updatetype 1 is stored here; saving it again below with
        // updatetype 3 removes msg 8.
        dao.saveSyncCollectionContent(synced, ME);
        ArrayList<ChatFavoriteModel> favorites = new ArrayList<>();
        // This load is expected to return both favorites: msg 7, saved locally, and msg 8, synced.
        dao.loadCollectionChatContent(100, 0, null, favorites, ME, 0);
        assertEquals(2, favorites.size());
        assertEquals("note", dao.getCollectionContentModel(50).getMessage());

        synced.setUpdatetype(3);
        dao.saveSyncCollectionContent(synced, ME);
        assertFalse(dao.isExistCollectMsgId(8, ME));
    }

    @Test
    public void unreadTotalsCountListedChatsOnly() {
        dao.saveChatContent(0, received(1, 1000, "a"), false);
        dao.saveChatContent(0, received(2, 1001, "b"), false);
        ChatContentModel group = received(3, 1002, "c");
        group.setChatid("g1");
        dao.saveChatContent(1, group, false);
        // This message's sender is ME, so it is left out of the unread totals: 2 in 200 plus 1 in
        // g1 makes 3, across 2 chats.
        ChatContentModel mine = received(4, 1003, "d");
        mine.setUserid(ME);
        dao.saveChatContent(0, mine, false);
        // the count the host asks IMManager for
        assertEquals(3, IMManager.getInstance().getUnReadCount(ECloudApp.i(), ME));
        assertEquals(2, dao.getContactCountWithUnReadMsg(ME));

        // Removing g1 drops its one unread message from the total, so the total goes from 3 to 2.
        dao.removeChat("g1", ME);
        assertEquals(2, IMManager.getInstance().getUnReadCount(ECloudApp.i(), ME));
    }

    @Test
    public void yhwyChatOfAnotherUserBecomesTheSingleChatWithItsCreator() {
        ChatContentModel call = received(1, 1000, "call");
        call.setChatid("y1");
        // Chat y1 is saved with first argument 7 and then given BOB as creator by SQL, which is
        // the state migrateYHWY acts on.
        dao.saveChatContent(7, call, false);
        db.execSQL("update im_chat set creatorid=? where chatid='y1'", new Object[]{BOB});
        // This is an older message in 200 at 900, so after the merge "call" at 1000 is the latest
        // content.
        dao.saveChatContent(0, received(2, 900, "earlier"), false);

        dao.migrateYHWY();
        assertFalse(dao.existChat("y1", ME));
        assertEquals("call", dao.getChat("200", ME).getContent());
        assertEquals(2, dao.getChatContentTotalCount("200", ME, null));
        // After the merge, migrating chat 200 reports false.
        assertFalse(dao.migrateYHWY("200"));
    }

    @Test
    public void dateLineOnlyAfterThreeMinutes() {
        // A gap of exactly 180 gives no date line, 181 does, and a previous time of 0 gets one
        // too.
        assertEquals("", ChatDAO.getLastDate(1000, 1180));
        assertFalse(ChatDAO.getLastDate(1000, 1181).isEmpty());
        assertFalse(ChatDAO.getLastDate(0, 1000).isEmpty());
    }

    @Test
    public void mutedChatsKeepTheirHideStatus() {
        // Saving the preference sets hide status 1, which both overloads report; removing it
        // returns true and sets the status back to 0.
        dao.savePreferences("200", ME);
        assertEquals(1, dao.getHideStatus("200", ME));
        assertEquals(1, dao.getHideStatus("200"));
        assertTrue(dao.removePreferences("200", ME));
        assertEquals(0, dao.getHideStatus("200", ME));
    }

    /** A load asked for while the IM login is pending does not stop the list loading once it is done. */
    @Test
    public void loadDuringPendingLoginDoesNotStopLaterLoads() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        ConversationScreen screen = (ConversationScreen) Proxy.newProxyInstance(ConversationScreen.class.getClassLoader(),
                new Class<?>[]{ConversationScreen.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDataSetChanged") && args != null) {
                        loaded.countDown();
                    }
                    return null;
                });
        ConversationController controller = new ConversationController(ECloudApp.i(), screen);
        controller.initialize(ME, "me");
        // Reflection reaches the controller's worker thread and its private queue so the test can
        // see when the pending request has been taken.
        Field taskField = ConversationController.class.getDeclaredField("task");
        taskField.setAccessible(true);
        Thread task = (Thread) taskField.get(controller);
        Field queueField = task.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        List<?> queue = (List<?>) queueField.get(task);
        // With isLoginAndWait set, the load requested next is held back by the pending login.
        ECloudApp.i().isLoginAndWait = true;
        try {
            controller.loadData("");
            // This polls up to 400 × 25 ms = 10 s until the queue is empty and the worker is
            // waiting or has ended.
            for (int i = 0; i < 400 && !(queue.isEmpty()
                    && (task.getState() == Thread.State.WAITING || task.getState() == Thread.State.TERMINATED)); i++) {
                Thread.sleep(25);
            }
        } finally {
            // The flag is reset in finally so a failed wait cannot leave it set for later tests.
            ECloudApp.i().isLoginAndWait = false;
        }
        // This load, made after the login is done, must still reach notifyDataSetChanged.
        controller.loadData("");
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        controller.destroy();
    }
}
