/*
 * Opens the SQLite log database through one shared helper and builds its schema from the table
 * definitions in bases. getInstance creates the helper on its first call, using path joined with
 * the file name from getDBName. After that it returns the same instance and ignores any later
 * arguments. onCreate runs each table's CREATE statement, and onUpgrade drops and recreates every
 * table, so stored rows are lost.
 */
package com.rennorex.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class LogDBOpenHelper extends SQLiteOpenHelper {

    private static int VERSION = 1;
    private static LogDBOpenHelper mLogDBOpenHelper;
    /**
     * Each entry contributes one table, and both createTable and dropAllTable walk this array, so
     * a table type added here is created and dropped with the rest.
     */
    private static TDLogBase[] bases = new TDLogBase[]{new TDLog()};

    private String dbPath;

    public LogDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static LogDBOpenHelper getInstance(Context context, String path, String zipName) {
        String dbName;
        if (LogDBOpenHelper.mLogDBOpenHelper == null) {
            // path is joined by plain concatenation, so it must end with a separator; for example,
            // path "/data/logs/" with zipName "app" gives "/data/logs/sunac_app.zip".
            dbName = path + getDBName(zipName);
            LogDBOpenHelper.mLogDBOpenHelper = new LogDBOpenHelper(context, dbName, null, VERSION);
            LogDBOpenHelper.mLogDBOpenHelper.dbPath = dbName;
        }
        return LogDBOpenHelper.mLogDBOpenHelper;
    }

    public static String getDBName(String zipName) {
        if (!TextUtils.isEmpty(zipName)) {
            return String.format("sunac_%s.zip", zipName);
        } else {
            return "sunac.zip";
        }
    }

    public String getDBPath() {
        return dbPath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (oldVersion < VERSION) {
                //删除原来已经创建的表，再创建新的
                dropAllTable(db);
                createTable(db);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //执行创建表的动作
    private void createTable(SQLiteDatabase db) {
        for (TDLogBase base : bases) {
            db.execSQL(base.getCreateSQL());
        }
    }

    //删除表
    private void dropAllTable(SQLiteDatabase db) {
        for (TDLogBase base : bases) {
            db.execSQL(base.getDeleteSQL());
        }
    }
}
