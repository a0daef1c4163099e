package com.evlenor.ecloud.store.expand;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Access to the platform expand database (rennorex_<name>.db) that the TD* tables live in.
 */
public class DBService {
    private static DBOpenHelper sDBHelper;

    /**
     * Only the first call has effect. Every other method needs init to have run first.
     */
    public static void init(Context ctx, String dbName) {
        if (sDBHelper == null) {
            sDBHelper = DBOpenHelper.getInstance(ctx, dbName);
        }
    }

    /**
     * 数据库路径
     */
    public static String getDBPath() {
        return sDBHelper.getDirPath();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return sDBHelper.getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return sDBHelper.getWritableDatabase();
    }

    /**
     * A null or empty key or value leaves the column unset.
     */
    public static void putValues(ContentValues values, String key, String stringValue) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(stringValue)) {
            values.put(key, stringValue);
        }
    }

    /**
     * Does nothing, so the shared database stays open between calls.
     */
    public static void closeDataBase(SQLiteDatabase database) {
    }
}
