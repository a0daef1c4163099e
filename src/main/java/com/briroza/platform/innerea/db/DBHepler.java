/*
 * SQLite helper whose file name includes the given account name, so each account gets its own
 * database. The database has one table of day and time text rows.
 */
package com.briroza.platform.innerea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个账号一个打卡记录库，表 gps_log(_id, day, time)
 */
public class DBHepler extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	public DBHepler(Context context, String name) {
		// An account name of abc gives the file gps_abc.db.
		super(context, "gps_" + name + ".db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS gps_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
