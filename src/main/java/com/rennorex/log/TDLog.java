/*
 * Defines the log table and the static operations that write, delete and clear its rows. Each
 * operation wraps its SQL in a lambda passed to dbWrite, which supplies the writable database from
 * LogDBService and prints any exception instead of throwing it. The table holds an auto-increment
 * id, an integer level, the message text and a local-time timestamp filled in by SQLite.
 * LogDBOpenHelper uses getCreateSQL and getDeleteSQL to build and drop the table.
 */
package com.rennorex.log;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TDLog extends TDLogBase {

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int ASSERT = 5;
    public static final int MESSAGE = 100;
    public static final int BUSINESS = 101;
    public static final int FILE_CLOUD = 102;
    public static final int CONTACT = 104;

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every caller of
     * format; it formats in the default time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public static void saveLog(int level, String message) {
        dbWrite(db -> {
            ContentValues values = new ContentValues();
            values.put(Column.LEVEL, level);
            values.put(Column.MESSAGE, message);
            // The timestamp is left unset here, so SQLite fills it from the column default, and
            // CONFLICT_IGNORE skips a row that breaks a constraint instead of throwing.
            db.insertWithOnConflict(Column.DB_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        });
    }

    public static void deleteByLevel(int level) {
        dbWrite(db -> db.delete(Column.DB_NAME, String.format("%s=? ", Column.LEVEL), new String[]{String.valueOf(level)}));
    }

    public static void deleteByTime(long time) {
        // The cutoff is compared as text, which works because format produces the same yyyy-MM-dd
        // HH:mm:ss shape as the column default, so string order matches time order.
        dbWrite(db -> db.delete(Column.DB_NAME, String.format("%s<? ", Column.TIMESTAMP), new String[]{format(time)}));
    }

    public static String format(long time) {
        return sdf.format(new Date(time));
    }

    public static void clear() {
        dbWrite(db -> db.delete(Column.DB_NAME, null, null));
    }

    @Override
    public String getCreateSQL() {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(Column.DB_NAME).append("(");
        builder.append(Column.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        builder.append(",").append(Column.LEVEL).append(" INTEGER");
        builder.append(",").append(Column.MESSAGE).append(" TEXT");
        // datetime('now', 'localtime') stores local time as text in the same pattern that format
        // produces, and deleteByTime depends on this match.
        builder.append(",").append(Column.TIMESTAMP).append(" TIMESTAMP default (datetime('now', 'localtime'))");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String getDeleteSQL() {
        return getDefaultDropSQL(Column.DB_NAME);
    }

    interface Column {
        String DB_NAME = "log";
        String ID = "id";
        String LEVEL = "level";
        String MESSAGE = "message";
        String TIMESTAMP = "timestamp";
    }
}
