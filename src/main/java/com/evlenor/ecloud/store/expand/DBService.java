package com.evlenor.ecloud.store.expand;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The expand database (platform accounts, their chats and contents, the message manager): one
 * helper for the process, opened by ECloudApp.onCreate.
 */
public class DBService {
    private static DBOpenHelper sDBHelper;

    public static void init(Context ctx, String dbName) {
        if (sDBHelper == null) {
            sDBHelper = DBOpenHelper.getInstance(ctx, dbName);
        }
    }

    public static SQLiteDatabase getWritableDatabase() {
        return sDBHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return sDBHelper.getReadableDatabase();
    }

    /**
     * The helper keeps its connection open for the process, so nothing is closed here.
     */
    public static void closeDataBase(SQLiteDatabase database) {
    }
}
