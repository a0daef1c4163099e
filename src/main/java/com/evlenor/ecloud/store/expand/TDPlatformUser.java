/*
 * Keeps one row per platform account, with its name, type and linked user id. platform_chat
 * queries join this table to get the account name. saveUser reads the existing row and then
 * replaces it, both inside the same write callback, so it can keep a stored user id. The public
 * queryUser wraps the private one in dbRead.
 */
package com.evlenor.ecloud.store.expand;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evlenor.ecloud.store.expand.bean.PlatformUser;

/**
 * Table "platform_user": one row per platform (public) account, with its name.
 */
public class TDPlatformUser extends TDBase {
    interface Column {
        String DB_NAME = "platform_user";
        String PLATFORM_ID = "platform_id"; // 公众号ID
        String NAME = "name";
        String TYPE = "type";
        String PLATFORM_USERID = "platform_userid"; // 公众号对应的用户ID
    }

    @Override
    String getCreateSQL() {
        // An INTEGER PRIMARY KEY makes platform_id the row key that replace matches on.
        return "CREATE TABLE IF NOT EXISTS " + Column.DB_NAME +
                "(" +
                Column.PLATFORM_ID + " INTEGER PRIMARY KEY" + "," +
                Column.NAME + " TEXT" + "," +
                Column.TYPE + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.PLATFORM_USERID + " INTEGER NOT NULL DEFAULT 0" +
                ")";
    }

    @Override
    String getDeleteSQL() {
        return getDefaultDropSQL(Column.DB_NAME);
    }

    /**
     * Adds or replaces the account. A platformUserid of 0 keeps the one already stored.
     */
    public static void saveUser(int platformID, String name, int type, int platformUserid) {
        dbWrite(db -> {
            // Reads through the same db handed to the write callback.
            PlatformUser old = queryUser(db, platformID);
            ContentValues values = new ContentValues();
            values.put(Column.PLATFORM_ID, platformID);
            values.put(Column.NAME, name);
            values.put(Column.TYPE, type);
            // Example: with 7 stored, saveUser with 0 keeps 7 and saveUser with 9 writes 9. With
            // no stored row, 0 is written.
            values.put(Column.PLATFORM_USERID, platformUserid == 0 && old != null ? old.getPlatformUserid() : platformUserid);
            // Replace rewrites the whole row, which is why every column is put.
            db.replace(Column.DB_NAME, null, values);
        });
    }

    public static PlatformUser queryUser(int platformID) {
        PlatformUser[] user = new PlatformUser[1];
        dbRead(db -> {
            user[0] = queryUser(db, platformID);
            // Returns null because the private queryUser has already closed its own cursor.
            return null;
        });
        return user[0];
    }

    /**
     * Needs an open database from the caller. Returns null when the account has no row.
     */
    private static PlatformUser queryUser(SQLiteDatabase db, int platformID) {
        android.database.Cursor cursor = db.rawQuery("select * from " + Column.DB_NAME + " where " + Column.PLATFORM_ID + "=?",
                new String[]{String.valueOf(platformID)});
        PlatformUser user = null;
        if (cursor.moveToFirst()) {
            user = new PlatformUser();
            user.setPlatformID(getInt(cursor, Column.PLATFORM_ID));
            user.setUserName(getString(cursor, Column.NAME));
            user.setType(getInt(cursor, Column.TYPE));
            user.setPlatformUserid(getInt(cursor, Column.PLATFORM_USERID));
        }
        cursor.close();
        return user;
    }
}
