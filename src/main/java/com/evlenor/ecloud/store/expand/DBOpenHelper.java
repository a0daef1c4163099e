/*
 * Opens a separate SQLite database named by getDBName and keeps one helper for the whole process.
 * onCreate runs each table definition's create statement and then two index statements. onUpgrade
 * applies its steps in order according to oldVersion: a database at version 1 goes through all
 * three steps, and one at version 3 goes only through the last step.
 */
package com.evlenor.ecloud.store.expand;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evlenor.ecloud.utils.FileHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade has a step for each old version below this value, so raising it needs a matching
     * new step.
     */
    private static int VERSION = 4;
    private static DBOpenHelper mDBOpenHelper;
    private String dirPath;

    /**
     * Only the first call builds the helper, and later calls return it whatever dbName they pass.
     * dirPath is only recorded for getDirPath. The helper is opened by bare file name, so
     * SQLiteOpenHelper puts the file in the app's default database directory.
     */
    public static DBOpenHelper getInstance(Context context, String dbName) {
        if (mDBOpenHelper == null) {
            String dirPath = FileHelper.ECLOUD_LOG + getDBName(dbName);
            mDBOpenHelper = new DBOpenHelper(context, getDBName(dbName), null, VERSION);
            mDBOpenHelper.dirPath = dirPath;
        }
        return mDBOpenHelper;
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * For example, "abc" gives "rennorex_abc.db". A null or empty name gives "rennorex.db".
     */
    public static String getDBName(String dbName) {
        if (!TextUtils.isEmpty(dbName)) {
            return String.format("rennorex_%s.db", dbName);
        }
        return "rennorex.db";
    }

    public String getDirPath() {
        return dirPath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An exception in any statement is printed and the remaining steps are skipped. onUpgrade
        // still returns normally, so the stored version still advances to VERSION.
        try {
            if (oldVersion < 2) {
                db.execSQL("alter table platform_chat add picture TEXT ");
                db.execSQL("alter table platform_chat add platform_code VARCHAR(100) ");
            }
            if (oldVersion < 3) {
                db.execSQL("alter table platform_chat add platform_userid INTEGER NOT NULL DEFAULT 0");
                db.execSQL("alter table platform_user add platform_userid INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion < 4) {
                db.execSQL(new TDPlatformUser().getCreateSQL());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every table is created before the index statements run, because each index needs its table
     * to exist.
     */
    private void createTable(SQLiteDatabase db) {
        for (TDBase tdBase : bases) {
            db.execSQL(tdBase.getCreateSQL());
        }
        db.execSQL(TDManager.getIndexSQL());
        db.execSQL(TDPlatformContent.getIndexSQL());
    }

    private void dropAllTable(SQLiteDatabase db) {
        // This drops the tables in the same order as bases, using each entry's delete SQL.
        for (TDBase tdBase : bases) {
            db.execSQL(tdBase.getDeleteSQL());
        }
    }

    private static TDBase[] bases = new TDBase[]{
            new TDManager(),
            new TDPlatformUser(),
            new TDPlatformChat(),
            new TDPlatformContent(),
            new TDPlatformUser()
    };
}
