/*
 * Reads and writes the chat-record table through the helper handed in by IMDBFactory.
 * insertRecords writes a batch in one transaction, replacing any row with the same message id, and
 * then runs an optional callback. getRecords reads back one two-person conversation, oldest first,
 * as new MessageBean objects.
 */
package com.briroza.platform.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briroza.platform.common.entities.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地聊天记录（表 im_records），按消息 id 去重
 */
public class RecordsManager {

	private SQLiteOpenHelper helper;

	RecordsManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 存入聊天记录，已有的消息 id 会被覆盖；完成后运行 onInserted（可为 null）
	 */
	public void insertRecords(List<MessageBean> records, Runnable onInserted) {
		// Null or empty input writes nothing, but the callback below still runs.
		if (records != null && !records.isEmpty()) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The whole batch is one transaction. If any insert throws, endTransaction runs
			// without setTransactionSuccessful and rolls back every row of the batch.
			db.beginTransaction();
			try {
				for (MessageBean m : records) {
					ContentValues values = new ContentValues();
					values.put("msg_id", m.getMsgId());
					values.put("cuser_id", m.getCuserId());
					values.put("friend_id", m.getFriendId());
					values.put("room_id", m.getRoomId());
					values.put("ctype", m.getCtype());
					values.put("rsflag", m.getRsflag());
					values.put("mtype", m.getMtype());
					values.put("content", m.getContent());
					values.put("timestamp", m.getTimestamp());
					// CONFLICT_REPLACE on the msg_id primary key turns a repeated message into an
					// update. Storing the same records twice therefore keeps one row for each.
					db.insertWithOnConflict("im_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// The callback runs on the caller's thread, after the commit.
		if (onInserted != null) {
			onInserted.run();
		}
	}

	/**
	 * 与某人的单聊记录，按时间先后
	 */
	public List<MessageBean> getRecords(String cuserId, String friendId) {
		List<MessageBean> list = new ArrayList<>();
		// Selects only one-to-one records (ctype 0) for this owner and friend. Sorting is on the
		// timestamp text, which follows time order for a fixed-width format such as yyyy-MM-dd
		// HH:mm:ss.
		Cursor c = helper.getReadableDatabase().query("im_records", null, "ctype = 0 and cuser_id = ? and friend_id = ?",
				new String[]{cuserId, friendId}, null, null, "timestamp");
		try {
			while (c.moveToNext()) {
				MessageBean m = new MessageBean();
				m.setMsgId(c.getString(c.getColumnIndexOrThrow("msg_id")));
				m.setCuserId(c.getString(c.getColumnIndexOrThrow("cuser_id")));
				m.setFriendId(c.getString(c.getColumnIndexOrThrow("friend_id")));
				m.setRoomId(c.getString(c.getColumnIndexOrThrow("room_id")));
				m.setCtype(c.getInt(c.getColumnIndexOrThrow("ctype")));
				m.setRsflag(c.getInt(c.getColumnIndexOrThrow("rsflag")));
				m.setMtype(c.getString(c.getColumnIndexOrThrow("mtype")));
				m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				m.setTimestamp(c.getString(c.getColumnIndexOrThrow("timestamp")));
				list.add(m);
			}
		} finally {
			// Closing in finally releases the cursor even if a column lookup throws.
			c.close();
		}
		return list;
	}
}
