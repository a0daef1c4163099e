/*
 * Reads and updates the logged-in user's application notices in the im_broadcast table, opening
 * the database through DatabaseHelper with DB_KEY. loadNoticeListDetail turns each matching row
 * into a model Broadcast and appends it to the caller's list. updateReadedAppCount marks one app's
 * notices read, sets that app's light_app unread count to 0, and then notifies observers of the
 * im.data Broadcast content URI. Both methods pick rows by the app type as sender id and the
 * current user id as receiver id.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.data.Broadcast;

import java.util.ArrayList;

/**
 * 应用通知: broadcasts sent by an application (the sender id is the app type, e.g. 101 邮件,
 * 104 待办).
 */
public final class NoticeDAO {

    /**
     * Passed to every getReadableDatabase and getWritableDatabase call in this class.
     */
    private static final String DB_KEY = "csair_ecloud_bgy_2018";

    private Context context() {
        return ECloudApp.i();
    }

    private DatabaseHelper helper() {
        return DatabaseHelper.getInstance(context());
    }

    public static NoticeDAO getInstance() {
        return NoticeDAOHolder.INSTANCE;
    }

    private static class NoticeDAOHolder {
        private static final NoticeDAO INSTANCE = new NoticeDAO();
    }

    /**
     * The logged-in user's notices of the app, newest first.
     */
    public void loadNoticeListDetail(ArrayList<com.evlenor.ecloud.model.Broadcast> list, int apptype) {
        // Rows are appended to the list the caller passes, and the list is not cleared first. When
        // two rows have the same sendtime, the higher _id comes first.
        Cursor cursor = helper().getReadableDatabase(DB_KEY).rawQuery(
                "select * from im_broadcast where sendid=? and recverid=? order by sendtime desc, _id desc",
                new String[]{String.valueOf(apptype), String.valueOf(ECloudApp.i().getLoginInfo().getUserid())});
        while (cursor.moveToNext()) {
            // The list holds the model Broadcast. Its name is written out in full because the
            // imported Broadcast is the im.data one, used here only for its content URI.
            com.evlenor.ecloud.model.Broadcast broadcast = new com.evlenor.ecloud.model.Broadcast();
            broadcast.Id = cursor.getInt(cursor.getColumnIndex("_id"));
            broadcast.Title = cursor.getString(cursor.getColumnIndex("title"));
            broadcast.subject = broadcast.Title;
            broadcast.Content = cursor.getString(cursor.getColumnIndex("content"));
            broadcast.SendUser = cursor.getString(cursor.getColumnIndex("sender"));
            broadcast.senderid = cursor.getInt(cursor.getColumnIndex("sendid"));
            broadcast.SendTime = cursor.getInt(cursor.getColumnIndex("sendtime"));
            // Seconds multiplied by 1000 as a long. A SendTime of 1,600,000,000 gives
            // 1,600,000,000,000 ms, which would overflow in int arithmetic.
            broadcast.cdate = broadcast.SendTime * 1000L;
            broadcast.subtype = cursor.getString(cursor.getColumnIndex("noticeid"));
            broadcast.readflag = cursor.getInt(cursor.getColumnIndex("read_flag"));
            broadcast.url = cursor.getString(cursor.getColumnIndex("url"));
            list.add(broadcast);
        }
        cursor.close();
    }

    /**
     * 更新APP未阅读消息数: the app's notices are read and its unread count is 0.
     */
    public void updateReadedAppCount(int apptype) {
        // The same user id limits both updates to the current user's rows.
        String userid = String.valueOf(ECloudApp.i().getLoginInfo().getUserid());
        ContentValues values = new ContentValues();
        values.put("read_flag", 1);
        helper().getWritableDatabase(DB_KEY).update("im_broadcast", values, "sendid=? and recverid=?",
                new String[]{String.valueOf(apptype), userid});
        // Cleared so that read_flag is not also written into the light_app update.
        values.clear();
        values.put("app_unreadcount", 0);
        helper().getWritableDatabase(DB_KEY).update("light_app", values, "app_id=? and user_id=?",
                new String[]{String.valueOf(apptype), userid});
        // Sent after both updates, so an observer that reloads sees the notices read and the count
        // at 0.
        context().getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
    }
}
