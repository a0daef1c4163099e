/*
 * Robolectric tests of broadcast storage. Received broadcasts go in through the content resolver
 * and are read back through ChatDAO and BroadcastController, while sent broadcasts and their
 * replies go through BroadcastDAO. setUp clears the DatabaseHelper singleton by reflection so each
 * test opens its own database, and it makes ME the logged-in user whose rows the queries filter
 * on.
 */
package com.evlenor.ecloud.store;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.controller.BroadcastController;
import com.evlenor.ecloud.im.data.Broadcast;
import com.evlenor.ecloud.model.BroadcastContentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class BroadcastStoreTest {

    static final int ME = 100;

    @Before
    public void setUp() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        ECloudApp.i().getLoginInfo().setUserid(ME);
    }

    /**
     * Each call adds one row addressed to ME; the send time set here decides the list order
     * checked below, and the content is derived from the title.
     */
    private void receive(String title, int sendid, int sendtime) {
        ContentValues values = new ContentValues();
        values.put(Broadcast.BroadcastColumns.TITLE, title);
        values.put(Broadcast.BroadcastColumns.CONTENT, title + " text");
        values.put(Broadcast.BroadcastColumns.SENDER_ID, sendid);
        values.put(Broadcast.BroadcastColumns.SEND_TIME, sendtime);
        values.put(Broadcast.BroadcastColumns.RECVER_ID, ME);
        ECloudApp.i().getContentResolver().insert(Broadcast.CONTENT_URI, values);
    }

    @Test
    public void receivedBroadcastsAreListedNewestFirstAndMarkedRead() {
        receive("first", 7, 1000);
        receive("second", 7, 2000);
        // Only this broadcast, from sender 104, is counted by getNewDBNoticeCount, while all three
        // count as new broadcasts.
        receive("approval", 104, 3000);
        ChatDAO dao = ChatDAO.getInstance();
        assertEquals(3, dao.getNewBroadcastCount(ME));
        assertEquals(1, dao.getNewDBNoticeCount(ME));

        // An empty filter returns every broadcast, newest send time first: 3000 "approval", then
        // 2000 "second", then 1000 "first" at index 2.
        ArrayList<com.evlenor.ecloud.model.Broadcast> list = new BroadcastController(ECloudApp.i(), ME).loadBroadcas("");
        assertEquals(3, list.size());
        assertEquals("approval", list.get(0).Title);
        assertEquals("first", list.get(2).Title);
        // the broadcast screen lists one publisher's broadcasts by its id
        assertEquals(1, new BroadcastController(ECloudApp.i(), ME).loadBroadcas("104").size());

        // Marking the oldest broadcast read drops the new count from 3 to 2.
        dao.updateBroadcastRead(list.get(2).Id, ME);
        assertEquals(1, dao.getBroadcastReadStatus(list.get(2).Id));
        assertEquals(2, dao.getNewBroadcastCount(ME));

        // the app notices of type 104 are listed and read together
        ArrayList<com.evlenor.ecloud.model.Broadcast> notices = new BroadcastController(ECloudApp.i(), ME).loadBroadcasListDetail(104);
        assertEquals(1, notices.size());
        assertEquals(0, dao.getNewDBNoticeCount(ME));
    }

    @Test
    public void sentBroadcastAndItsReplies() {
        BroadcastDAO dao = BroadcastDAO.getInstance();
        BroadcastContentModel model = new BroadcastContentModel();
        model.setChatid("b1");
        model.setBroadcast_id("9001");
        model.setContent("meeting at 3");
        model.setChattime(5000);
        model.setSendFlag(1);
        model.setUserid(ME);
        model.setReciverCount(2);
        // saveBroadcastContent returns the new row id, which is passed back as a string to change
        // the send flag from 1 to 0, as the first assertion below checks.
        int id = (int) dao.saveBroadcastContent(model);
        dao.updateSendStatus(String.valueOf(id), 0);

        // Three replies come from two users, 300 twice and 400 once. The content list reports 2
        // repliers, while getNewBroadcastReply counts all 3 rows.
        dao.saveBroadcastReply(9001, 300, 5100);
        dao.saveBroadcastReply(9001, 300, 5200);
        dao.saveBroadcastReply(9001, 400, 5300);
        ArrayList<BroadcastContentModel> list = dao.getBroadcastContentList("b1", ME);
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).getSendFlag());
        assertEquals(2, list.get(0).getReplyCount());
        assertEquals(3, dao.getNewBroadcastReply(9001));

        HashMap<Integer, Integer> userReply = new HashMap<>();
        dao.getBroadcastUserReplyCount(9001, userReply);
        assertEquals(2, (int) userReply.get(300));
        // Clearing user 300's two unread replies leaves only the one from 400: 3 − 2 = 1.
        dao.resetUnReadCount(9001, 300);
        assertEquals(1, dao.getNewBroadcastReply(9001));
    }
}
