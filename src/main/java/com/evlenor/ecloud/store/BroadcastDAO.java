/*
 * Stores broadcasts that the user sends, their send queue and the replies from their receivers,
 * through the shared DatabaseHelper. Every method asks for the database afresh with DB_KEY instead
 * of keeping it in a field. saveBroadcastContent and saveBroadcastReply notify observers of
 * BroadcastChat.CONTENT_URI; the reply goes to a child URI ending in the broadcast id, so a screen
 * can watch one broadcast. The update methods, the queue write and resetUnReadCount send no
 * notification. getBroadcastContentList reads every content row first and then runs one
 * getBroadcastReplyUser query per row to fill its reply count.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.data.BroadcastChat;
import com.evlenor.ecloud.model.BroadcastContentModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息群发: the sent contents (im_broadcast_content), their send queue and the replies of their
 * receivers (im_broadcast_reply).
 */
public final class BroadcastDAO {

    /**
     * Passed on every database open. ChatDAO holds the same value and goes through the same
     * DatabaseHelper.getInstance, so both classes work on the same database.
     */
    private static final String DB_KEY = "csair_ecloud_bgy_2018";

    /**
     * Context used for the content resolver. It is looked up on each call, not stored.
     */
    private Context context() {
        return ECloudApp.i();
    }

    /**
     * Fetched on each call, so every method here goes through the helper instance that getInstance
     * returns for this context.
     */
    private DatabaseHelper helper() {
        return DatabaseHelper.getInstance(context());
    }

    /**
     * Hands out the single instance held by the holder class.
     */
    public static BroadcastDAO getInstance() {
        return BroadcastDAOHolder.INSTANCE;
    }

    /**
     * The instance is built by class initialization the first time getInstance reads INSTANCE, and
     * never before.
     */
    private static class BroadcastDAOHolder {
        private static final BroadcastDAO INSTANCE = new BroadcastDAO();
    }

    /**
     * Stores one sent content and returns its row id, or -1 when the insert failed.
     */
    public long saveBroadcastContent(BroadcastContentModel model) {
        ContentValues values = new ContentValues();
        values.put("chatid", model.getChatid());
        values.put("broadcast_id", model.getBroadcast_id());
        values.put("content", model.getContent());
        values.put("contenttype", model.getContentType());
        values.put("attachment", model.getAttachment());
        values.put("attachment_name", model.getAttachmentName());
        values.put("attachment_size", model.getAttachmentSize());
        values.put("attachment_url", model.getAttachmentUrl());
        // sendtime is stored as text. getBroadcastContentList casts it back to an integer so that
        // rows sort by number.
        values.put("sendtime", String.valueOf(model.getChattime()));
        values.put("reciver_count", model.getReciverCount());
        values.put("sendflag", model.getSendFlag());
        values.put("self_id", model.getUserid());
        // SQLiteDatabase.insert returns -1 when the insert fails, and the caller receives that
        // value unchanged.
        long rowID = helper().getWritableDatabase(DB_KEY).insert("im_broadcast_content", null, values);
        // Observers are notified only after a row was really added, so a failed insert does not
        // make lists reload.
        if (rowID > 0) {
            context().getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
        }
        return rowID;
    }

    /**
     * One queued batch of a broadcast, keyed by the batch's message id.
     */
    public void saveBroadcastSendQueue(long broadcastId, long messageId, int selfId, String content) {
        // The batch's message id becomes _id. Saving the same message id again therefore replaces
        // the earlier queue row and does not add a second one.
        helper().getWritableDatabase(DB_KEY).execSQL(
                "replace into im_broadcast_send_queue(_id,broadcast_id,self_id,content) values(?,?,?,?)",
                new Object[]{messageId, broadcastId, selfId, content});
    }

    /**
     * The contents of the chat, oldest first, each with its reply counts.
     */
    public ArrayList<BroadcastContentModel> getBroadcastContentList(String chatid, int userid) {
        ArrayList<BroadcastContentModel> data = new ArrayList<>();
        // The cast is needed because sendtime is text. Compared as text, "999" would sort after
        // "1000". As integers, 999 comes first. _id breaks ties between equal times in insert
        // order.
        Cursor cursor = helper().getReadableDatabase(DB_KEY).rawQuery(
                "select * from im_broadcast_content where chatid=? and self_id=? order by cast(sendtime as integer), _id",
                new String[]{chatid, String.valueOf(userid)});
        while (cursor.moveToNext()) {
            BroadcastContentModel model = new BroadcastContentModel();
            model.set_id(getInt(cursor, "_id"));
            model.setChatid(getString(cursor, "chatid"));
            model.setBroadcast_id(getString(cursor, "broadcast_id"));
            model.setContent(getString(cursor, "content"));
            model.setContentType(getInt(cursor, "contenttype"));
            model.setAttachment(getString(cursor, "attachment"));
            model.setAttachmentName(getString(cursor, "attachment_name"));
            model.setAttachmentSize(getInt(cursor, "attachment_size"));
            model.setAttachmentUrl(getString(cursor, "attachment_url"));
            // The text column is read with getInt, so the cursor converts the stored digits back
            // to a number.
            model.setChattime(getInt(cursor, "sendtime"));
            model.setReciverCount(getInt(cursor, "reciver_count"));
            model.setSendFlag(getInt(cursor, "sendflag"));
            model.setUserid(getInt(cursor, "self_id"));
            data.add(model);
        }
        // The cursor is closed before the reply counts are read, so only one cursor is open at a
        // time.
        cursor.close();
        for (BroadcastContentModel model : data) {
            // A broadcast_id that is null or not numeric becomes 0 here, and the count is then
            // looked up for broadcast 0.
            long broadcastId = parseLong(model.getBroadcast_id());
            // Each row costs one extra count query. A chat with n contents runs n + 1 queries in
            // total.
            model.setReplyCount(getBroadcastReplyUser(broadcastId));
        }
        return data;
    }

    public void updateAttachmentUrl(int id, String url) {
        ContentValues values = new ContentValues();
        values.put("attachment_url", url);
        // Matches on the row id that saveBroadcastContent returned, not on broadcast_id.
        helper().getWritableDatabase(DB_KEY).update("im_broadcast_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void updateSendStatus(String id, int sendflag) {
        ContentValues values = new ContentValues();
        values.put("sendflag", sendflag);
        // Takes the row id as text and sends no notification, so lists pick up the flag on their
        // next load.
        helper().getWritableDatabase(DB_KEY).update("im_broadcast_content", values, "_id=?", new String[]{id});
    }

    public void updateSendTime(int id, int chattime) {
        ContentValues values = new ContentValues();
        values.put("sendtime", String.valueOf(chattime));
        // Giving a new send time also sets sendflag to 1 in the same update.
        values.put("sendflag", 1);
        helper().getWritableDatabase(DB_KEY).update("im_broadcast_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * A receiver's reply: one more reply and one more new reply for the user.
     */
    public void saveBroadcastReply(long broadcastId, int userid, int reciveTime) {
        SQLiteDatabase db = helper().getWritableDatabase(DB_KEY);
        String[] args = new String[]{String.valueOf(broadcastId), String.valueOf(userid)};
        // Existence is checked first because the reply row is identified by the pair
        // (broadcast_id, userid), which this code treats as one row per receiver.
        Cursor cursor = db.rawQuery("select _id from im_broadcast_reply where broadcast_id=? and userid=?", args);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        if (exist) {
            // A repeated reply adds 1 to both recive_count and new_count and overwrites
            // recive_time with the latest time. Example: counts 2/0 become 3/1.
            db.execSQL("update im_broadcast_reply set recive_count=recive_count+1,new_count=new_count+1,recive_time=? where broadcast_id=? and userid=?",
                    new Object[]{reciveTime, String.valueOf(broadcastId), userid});
        } else {
            // The first reply from this receiver starts both counters at 1.
            db.execSQL("insert into im_broadcast_reply(broadcast_id,recive_count,new_count,recive_time,userid) values(?,1,1,?,?)",
                    new Object[]{String.valueOf(broadcastId), reciveTime, userid});
        }
        // Notifies the per-broadcast child URI, for example CONTENT_URI/42 for broadcast 42.
        context().getContentResolver().notifyChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(broadcastId)), null);
    }

    /**
     * 新回复数 of the broadcast.
     */
    public int getNewBroadcastReply(long broadcastId) {
        // Sums the unread replies of all receivers. Example: receivers with new_count 2 and 1 give
        // 3.
        return queryInt("select sum(new_count) from im_broadcast_reply where broadcast_id=?", String.valueOf(broadcastId));
    }

    /**
     * 已回复人数 of the broadcast.
     */
    public int getBroadcastReplyUser(long broadcastId) {
        // Counts receivers, not replies. A receiver who replied five times counts once.
        return queryInt("select count(*) from im_broadcast_reply where broadcast_id=? and recive_count>0", String.valueOf(broadcastId));
    }

    /**
     * Fills userid -> number of replies for the broadcast.
     */
    public void getBroadcastUserReplyCount(long broadcastId, HashMap<Integer, Integer> userReply) {
        // Walks every reply row of the broadcast. A user already present in userReply gets the
        // value overwritten, and other keys are left as they were.
        Cursor cursor = helper().getReadableDatabase(DB_KEY).rawQuery(
                "select userid,recive_count from im_broadcast_reply where broadcast_id=?", new String[]{String.valueOf(broadcastId)});
        while (cursor.moveToNext()) {
            // Column 0 is userid and column 1 is recive_count, in the order of the select list.
            userReply.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
    }

    /**
     * The user's replies to the broadcast are read.
     */
    public void resetUnReadCount(long broadcastId, int userid) {
        ContentValues values = new ContentValues();
        values.put("new_count", 0);
        // Only new_count is reset. recive_count keeps the total, so getBroadcastReplyUser still
        // counts this receiver.
        helper().getWritableDatabase(DB_KEY).update("im_broadcast_reply", values, "broadcast_id=? and userid=?",
                new String[]{String.valueOf(broadcastId), String.valueOf(userid)});
    }

    /**
     * Returns column 0 of the first row, or 0 when the query returns no row.
     */
    private int queryInt(String sql, String... args) {
        Cursor cursor = helper().getReadableDatabase(DB_KEY).rawQuery(sql, args);
        int value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Any parse failure, including a null value, yields 0 instead of an exception.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getString(Cursor cursor, String columnName) {
        // Looks the column up by name, so the select list may be in any order.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }
}
