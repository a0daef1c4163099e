/*
 * Writes one unread broadcast row for the logged-in user straight into the im_broadcast table. It
 * then opens BroadcastViewActivity on that row's id and checks that the screen shows the row's
 * title. It also checks that ChatDAO now reports the row read and counts no new broadcasts.
 * NoticesTestApp.login runs before each test, so ChatDAO and the activity both work for user ME.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.NoticesTestApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoticesTestApp.class)
public class BroadcastTest {

    /**
     * The user id that every row and count in this file is keyed on.
     */
    static final int ME = 100;

    @Before
    public void setUp() throws Exception {
        NoticesTestApp.login(ME);
    }

    /** Opening a received broadcast shows its text and marks it read. */
    @Test
    public void openAndMarkRead() throws Exception {
        // The writable database is opened with DatabaseHelper.DB_KEY, and the row is inserted into
        // it directly as plain column values.
        SQLiteDatabase db = DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DatabaseHelper.DB_KEY);
        ContentValues values = new ContentValues();
        values.put("title", "国庆放假通知");
        values.put("content", "10月1日至7日放假");
        values.put("sender", "行政部");
        values.put("sendid", 99999997);
        values.put("sendtime", (int) (System.currentTimeMillis() / 1000));
        // A read_flag of 0 is what makes getNewBroadcastCount count this row, as the first
        // assertion checks.
        values.put("read_flag", 0);
        values.put("recverid", ME);
        // The row id that insert returns becomes the activity's broadcastid extra.
        long id = db.insert("im_broadcast", null, values);

        assertEquals(1, ChatDAO.getInstance().getNewBroadcastCount(ME));
        Intent open = new Intent(ECloudApp.i(), BroadcastViewActivity.class).putExtra("broadcastid", (int) id);

        // setup() runs create, start and resume, and the assertions right after it show the row
        // has already been marked read by then.
        BroadcastViewActivity view = Robolectric.buildActivity(BroadcastViewActivity.class, open).setup().get();
        assertEquals("国庆放假通知", ((TextView) view.findViewById(R.id.tv_broadcasttitle)).getText().toString());
        assertEquals(1, ChatDAO.getInstance().getBroadcastReadStatus((int) id));
        // The unread count drops from 1 to 0, so the broadcast just viewed was the only new one.
        assertEquals(0, ChatDAO.getInstance().getNewBroadcastCount(ME));
    }
}
