/*
 * Keeps one row per conversation between a platform account and a receiver: its latest title, its
 * time, its unread count and its pin order. saveChat updates the row, or inserts it, for each new
 * message and raises the unread count. queryChat reads one row joined with platform_user to get
 * the account name. queryChats first collects the receiver's platform ids in display order and
 * then loads each one through queryChat. makeTop and resetTop change the sort column that sets
 * that order, and the read methods set unread to 0.
 */
package com.evlenor.ecloud.store.expand;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import com.evlenor.ecloud.store.expand.bean.PlatformChat;

/**
 * Table "platform_chat": the conversation of one receiver with one platform account, keyed by
 * both, with its last title, time and unread count; the account name comes from platform_user.
 */
public class TDPlatformChat extends TDBase {
    /**
     * The same constants build the DDL and every query, so renaming one changes both.
     */
    interface Column {
        String DB_NAME = "platform_chat";
        String PLATFORM_ID = "platform_id"; // 公众号ID
        String RECEIVER_ID = "receiver_id"; // 接收者ID
        String CONTENT = "content"; // 最新消息标题
        String TIME = "time";
        String UNREAD = "unread"; // 未读数
        String SORT = "sort"; // 置顶顺序, 0 不置顶
        String PICTURE = "picture";
        String PLATFORM_CODE = "platform_code";
        String PLATFORM_USERID = "platform_userid";
    }

    @Override
    String getCreateSQL() {
        // The composite key allows one chat per account and receiver. The column defaults mean an
        // inserted row starts with sort 0 (not pinned) and platform_userid 0 unless these are
        // given.
        return "CREATE TABLE IF NOT EXISTS " + Column.DB_NAME +
                "(" +
                Column.PLATFORM_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.RECEIVER_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.CONTENT + " TEXT" + "," +
                Column.TIME + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.UNREAD + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.SORT + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.PICTURE + " TEXT" + "," +
                Column.PLATFORM_CODE + " VARCHAR(100)" + "," +
                Column.PLATFORM_USERID + " INTEGER NOT NULL DEFAULT 0" + "," +
                "  PRIMARY KEY(" + Column.PLATFORM_ID + "," + Column.RECEIVER_ID + ")" +
                ")";
    }

    @Override
    String getDeleteSQL() {
        return getDefaultDropSQL(Column.DB_NAME);
    }

    /**
     * A new message: the chat takes its title and time and one more unread message. A
     * platformUserid of 0 keeps the stored one.
     */
    public static void saveChat(int platformID, int receiverID, String title, int time, int platformUserid) {
        dbWrite(db -> {
            String[] args = new String[]{String.valueOf(platformID), String.valueOf(receiverID)};
            ContentValues values = new ContentValues();
            values.put(Column.CONTENT, title);
            values.put(Column.TIME, time);
            // Leaving the column out means an update keeps the stored id, and an insert takes the
            // default 0.
            if (platformUserid != 0) {
                values.put(Column.PLATFORM_USERID, platformUserid);
            }
            // The row is updated first, and its title and time are replaced. Only when no row
            // matches is a new one inserted.
            if (db.update(Column.DB_NAME, values, Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?", args) > 0) {
                // The increment runs in SQL against the stored value. Example: a chat with unread
                // 2 gets the new title and time, and its unread becomes 3.
                db.execSQL("update " + Column.DB_NAME + " set " + Column.UNREAD + "=" + Column.UNREAD + "+1 where "
                        + Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?", args);
            } else {
                // The key columns are added only for the insert. A new chat starts with unread 1
                // and sort 0.
                values.put(Column.PLATFORM_ID, platformID);
                values.put(Column.RECEIVER_ID, receiverID);
                values.put(Column.UNREAD, 1);
                db.insert(Column.DB_NAME, null, values);
            }
        });
    }

    public static boolean isExist(int platformID, int receiverID) {
        // Runs the full joined query just to test for a row.
        return queryChat(platformID, receiverID) != null;
    }

    public static PlatformChat queryChat(int platformID, int receiverID) {
        // A one-element array lets the lambda hand its result back, because a local variable it
        // captures cannot be reassigned.
        PlatformChat[] chat = new PlatformChat[1];
        dbRead(db -> {
            // The left join still returns the chat when platform_user has no row for the account;
            // the subject is then null. platform_id is the primary key of platform_user, so the
            // join yields at most one row.
            Cursor cursor = db.rawQuery("select a.*,b.name from " + Column.DB_NAME + " a left join platform_user b on a."
                    + Column.PLATFORM_ID + "=b.platform_id where a." + Column.PLATFORM_ID + "=? and a."
                    + Column.RECEIVER_ID + "=?", new String[]{String.valueOf(platformID), String.valueOf(receiverID)});
            if (cursor.moveToFirst()) {
                PlatformChat model = new PlatformChat();
                model.setPlatformID(getInt(cursor, Column.PLATFORM_ID));
                model.setReceiverID(getInt(cursor, Column.RECEIVER_ID));
                model.setSubject(getString(cursor, "name"));
                model.setContent(getString(cursor, Column.CONTENT));
                model.setTime(getInt(cursor, Column.TIME));
                model.setUnread(getInt(cursor, Column.UNREAD));
                model.setSort(getInt(cursor, Column.SORT));
                model.setPicture(getString(cursor, Column.PICTURE));
                model.setCode(getString(cursor, Column.PLATFORM_CODE));
                model.setPlatformUserid(getInt(cursor, Column.PLATFORM_USERID));
                chat[0] = model;
            }
            // The cursor goes back to dbRead rather than being closed here.
            return cursor;
        });
        return chat[0];
    }

    /**
     * 已读: the chat's unread count goes to 0.
     */
    public static void updateChatRead(int platformID, int receiverID) {
        dbWrite(db -> {
            ContentValues values = new ContentValues();
            values.put(Column.UNREAD, 0);
            db.update(Column.DB_NAME, values, Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?",
                    new String[]{String.valueOf(platformID), String.valueOf(receiverID)});
        });
    }

    /**
     * Does the same as updateChatRead.
     */
    public static void setReaded(int platformID, int receiverID) {
        updateChatRead(platformID, receiverID);
    }

    /**
     * Sets unread to 0 on every chat of the receiver, whatever the account.
     */
    public static void updateAllChatRead(int receiverID) {
        dbWrite(db -> {
            ContentValues values = new ContentValues();
            values.put(Column.UNREAD, 0);
            db.update(Column.DB_NAME, values, Column.RECEIVER_ID + "=?", new String[]{String.valueOf(receiverID)});
        });
    }

    /**
     * Every platform chat of the receiver, pinned ones first (highest sort), then the newest.
     */
    public static List<PlatformChat> queryChats(int receiverID) {
        List<Integer> ids = new ArrayList<>();
        // The first phase only reads ids in order. Each chat is then loaded by a separate
        // queryChat, so n chats cost n + 1 queries. Example: sorts 0, 2 and 1 come out as 2, 1, 0,
        // and the unpinned chats follow, newest first.
        dbRead(db -> {
            Cursor cursor = db.rawQuery("select " + Column.PLATFORM_ID + " from " + Column.DB_NAME + " where "
                    + Column.RECEIVER_ID + "=? order by " + Column.SORT + " desc, " + Column.TIME + " desc",
                    new String[]{String.valueOf(receiverID)});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            return cursor;
        });
        List<PlatformChat> chats = new ArrayList<>();
        for (int platformID : ids) {
            PlatformChat chat = queryChat(platformID, receiverID);
            // A chat deleted between the two phases comes back null and is skipped.
            if (chat != null) {
                chats.add(chat);
            }
        }
        return chats;
    }

    /**
     * 置顶: the chat's sort becomes one more than the receiver's highest; returns it, or 0 when
     * the chat does not exist.
     */
    public static int makeTop(int platformID, int receiverID) {
        int[] sort = new int[1];
        dbWrite(db -> {
            String[] args = new String[]{String.valueOf(platformID), String.valueOf(receiverID)};
            // The maximum covers all of the receiver's chats. Example: with sorts 0, 3 and 1 the
            // max is 3, so this chat gets 4 and is listed first. A chat that is already on top
            // still moves up, from 4 to 5.
            Cursor cursor = db.rawQuery("select max(" + Column.SORT + ") from " + Column.DB_NAME + " where "
                    + Column.RECEIVER_ID + "=?", new String[]{String.valueOf(receiverID)});
            int max = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(Column.SORT, max + 1);
            // The returned sort is set only when a row was actually updated. Otherwise the method
            // returns 0.
            if (db.update(Column.DB_NAME, values, Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?", args) > 0) {
                sort[0] = max + 1;
            }
        });
        return sort[0];
    }

    /**
     * 取消置顶; true when the chat exists.
     */
    public static boolean resetTop(int platformID, int receiverID) {
        boolean[] done = new boolean[1];
        dbWrite(db -> {
            ContentValues values = new ContentValues();
            // Sort 0 puts the chat back among the unpinned ones, which are ordered by time.
            values.put(Column.SORT, 0);
            done[0] = db.update(Column.DB_NAME, values, Column.PLATFORM_ID + "=? and " + Column.RECEIVER_ID + "=?",
                    new String[]{String.valueOf(platformID), String.valueOf(receiverID)}) > 0;
        });
        return done[0];
    }
}
