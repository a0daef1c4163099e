/*
 * Lazily created, process-wide holder of the chat database. The first getInstance builds an SQLite
 * helper with one chat-record table keyed by message id. It hands that helper to the single
 * RecordsManager that getRecordsManager returns.
 */
package com.briroza.platform.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天模块的本地库
 */
public class IMDBFactory {

	private static IMDBFactory instance;

	private RecordsManager recordsManager;

	private IMDBFactory(Context context) {
		// Using the application context keeps the singleton from holding on to the calling
		// activity.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), "briroza_im.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE im_records (msg_id TEXT PRIMARY KEY, cuser_id TEXT, friend_id TEXT, room_id TEXT, "
						+ "ctype INTEGER, rsflag INTEGER, mtype TEXT, content TEXT, timestamp TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		recordsManager = new RecordsManager(helper);
	}

	public static synchronized IMDBFactory getInstance(Context context) {
		// Because the method is synchronized, concurrent first calls create only one instance. The
		// context passed on later calls is ignored.
		if (instance == null) {
			instance = new IMDBFactory(context);
		}
		return instance;
	}

	public RecordsManager getRecordsManager() {
		return recordsManager;
	}
}
