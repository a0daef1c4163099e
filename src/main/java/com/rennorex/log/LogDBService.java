/*
 * Static access point that the log table code uses to reach the database. init must run first: it
 * stores the package name and the shared helper, and does so only on its first call. The other
 * methods use that helper without a null check, so calling them before init throws
 * NullPointerException.
 */
package com.rennorex.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LogDBService {
    private static final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static LogDBOpenHelper sDBHelper;
    private static String DB_KEY;

    public static void init(Context ctx, String path, String zipName) {
        if (sDBHelper == null) {
            DB_KEY = ctx.getPackageName();
            sDBHelper = LogDBOpenHelper.getInstance(ctx, path, zipName);
        }
    }

    /**
     * 数据库路径
     */
    public static String getDBPath() {
        return sDBHelper.getDBPath();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return sDBHelper.getReadableDatabase();
    }

    /**
     * Skips the put when key or value is null or empty, which leaves that column unset in values.
     */
    public static void putValues(ContentValues values, String key, String stringValue) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(stringValue)) {
            values.put(key, stringValue);
        }
    }

    /**
     * Has no body, so the database returned by the helper stays open after TDLogBase calls this.
     */
    public static void closeDataBase(SQLiteDatabase database) {
    }

    public static SQLiteDatabase getWritableDatabase() {
        return sDBHelper.getWritableDatabase();
    }
}
