/*
 * Stores platform account messages, one row per message id and receiver. saveContent writes a
 * message with replace, so saving it again overwrites the stored row. queryContent pages backwards
 * in time from an anchor message and returns a page in oldest-first order. The extra index on
 * platform and receiver serves the filter that queryContent uses.
 */
package com.evlenor.ecloud.store.expand;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlenor.ecloud.store.expand.bean.PlatformContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "platform_content": the messages of platform accounts, one row per message and receiver.
 */
public class TDPlatformContent extends TDBase {
    interface Column {
        String DB_NAME = "platform_content";
        String MSG_ID = "msg_id";
        String PLATFORM_ID = "platform_id"; // 公众号ID
        String RECEIVER_ID = "receiver_id"; // 接收者ID
        String CONTENT = "content";
        String TIME = "time";
    }

    @Override
    String getCreateSQL() {
        // With a key of (msg_id, receiver_id), the same message sent to two receivers is stored as
        // two rows. replace in saveContent depends on this key.
        return "CREATE TABLE IF NOT EXISTS " + Column.DB_NAME +
                "(" +
                Column.MSG_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.PLATFORM_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.RECEIVER_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.CONTENT + " TEXT" + "," +
                Column.TIME + " INTEGER NOT NULL DEFAULT 0" + "," +
                "  PRIMARY KEY(" + Column.MSG_ID + "," + Column.RECEIVER_ID + ")" +
                ")";
    }

    @Override
    String getDeleteSQL() {
        return getDefaultDropSQL(Column.DB_NAME);
    }

    /**
     * Has no IF NOT EXISTS, so it must run only once per database, as in createTable.
     */
    static String getIndexSQL() {
        // Covers the platform_id and receiver_id filter used by queryContent.
        return "CREATE INDEX " + Column.DB_NAME + "_index ON " + Column.DB_NAME + "(" + Column.PLATFORM_ID + "," + Column.RECEIVER_ID + ")";
    }

    /**
     * A message already stored for the receiver is replaced.
     */
    public static void saveContent(long msgID, int platformID, int receiverID, String content, int time) {
        dbWrite(db -> {
            ContentValues values = new ContentValues();
            values.put(Column.MSG_ID, msgID);
            values.put(Column.PLATFORM_ID, platformID);
            values.put(Column.RECEIVER_ID, receiverID);
            values.put(Column.CONTENT, content);
            values.put(Column.TIME, time);
            // Replace removes the row with the same key and inserts this one, so every column
            // takes the new values.
            db.replace(Column.DB_NAME, null, values);
        });
    }

    /**
     * Up to count messages older than msgID (the newest when msgID is -1), oldest first.
     */
    public static List<PlatformContent> queryContent(long msgID, int platformID, int receiverID, int count) {
        List<PlatformContent> list = new ArrayList<>();
        dbRead(db -> {
            String where = Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?";
            // The count is always the last argument because it binds the trailing limit
            // placeholder.
            String[] args = new String[]{String.valueOf(platformID), String.valueOf(receiverID), String.valueOf(count)};
            // The subquery finds the anchor's time for this receiver, and the comparison is
            // strictly less than it. Messages with the same time as the anchor are therefore left
            // out. If the anchor is missing, the subquery yields NULL, nothing compares as true,
            // and the list is empty.
            if (msgID != -1) {
                where += " and " + Column.TIME + "<(select " + Column.TIME + " from " + Column.DB_NAME + " where "
                        + Column.MSG_ID + "=? and " + Column.RECEIVER_ID + "=?)";
                // The arguments follow the order of the placeholders: platform, receiver, anchor
                // msg_id, receiver, count.
                args = new String[]{String.valueOf(platformID), String.valueOf(receiverID), String.valueOf(msgID),
                        String.valueOf(receiverID), String.valueOf(count)};
            }
            Cursor cursor = db.rawQuery("select * from " + Column.DB_NAME + " where " + where + " order by "
                    + Column.TIME + " desc limit ?", args);
            while (cursor.moveToNext()) {
                PlatformContent content = new PlatformContent();
                content.setMsgID(getLong(cursor, Column.MSG_ID));
                content.setPlatformID(getInt(cursor, Column.PLATFORM_ID));
                content.setReceiverID(getInt(cursor, Column.RECEIVER_ID));
                content.setContent(getString(cursor, Column.CONTENT));
                content.setTime(getInt(cursor, Column.TIME));
                // Inserting at index 0 reverses the descending rows. Example: times 10 to 50 with
                // the anchor at 40 and count 2 select 30 and 20, and the list returned is 20, 30.
                list.add(0, content);
            }
            return cursor;
        });
        return list;
    }

    public static void deletePlatformContent(String msgID, int receiverID) {
        // Deletes only this receiver's copy of the message.
        dbWrite(db -> db.delete(Column.DB_NAME, Column.MSG_ID + "=? and " + Column.RECEIVER_ID + "=?",
                new String[]{msgID, String.valueOf(receiverID)}));
    }
}
