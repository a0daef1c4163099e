/*
 * Base for log table definitions: subclasses supply CREATE and DROP statements and use the static
 * helpers to run work against the database held by LogDBService. dbWrite and dbRead fetch a
 * database, pass it to the given callback, print any exception and hand it to an optional error
 * callback, then call closeDataBase. dbRead also closes the cursor the callback returned, so the
 * callback must consume its rows before returning. The getString, getInt and getLong helpers find
 * a column by name and return null or 0 when it is missing.
 */
package com.rennorex.log;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennorex.log.method.ICallback;
import com.rennorex.log.method.IFlatMap;

public abstract class TDLogBase {

    protected static void dbWrite(ICallback<SQLiteDatabase> sqLiteDatabase) {
        dbWrite(sqLiteDatabase, null);
    }

    protected static void dbWrite(ICallback<SQLiteDatabase> sqLiteDatabase, ICallback<Exception> erroAction) {
        // The database is fetched outside the try, so a failure to open it reaches the caller and
        // skips the error callback.
        SQLiteDatabase dataBase = LogDBService.getWritableDatabase();
        try {
            sqLiteDatabase.callback(dataBase);
        } catch (Exception e) {
            e.printStackTrace();
            if (erroAction != null) {
                erroAction.callback(e);
            }
        } finally {
            LogDBService.closeDataBase(dataBase);
        }
    }

    protected static void dbRead(IFlatMap<Cursor, SQLiteDatabase> sqLiteDatabase) {
        dbRead(sqLiteDatabase, null);
    }

    protected static void dbRead(IFlatMap<Cursor, SQLiteDatabase> sqLiteDatabase, ICallback<Exception> errorAction) {
        SQLiteDatabase database = LogDBService.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.translate(database);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorAction != null) {
                errorAction.callback(e);
            }
        } finally {
            // The cursor is null when translate threw or returned null, so it is closed only when
            // one was produced and is still open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            LogDBService.closeDataBase(database);
        }
    }

    protected static String getString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex > -1) {
            return cursor.getString(columnIndex);
        }
        return null;
    }

    protected static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex > -1) {
            return cursor.getInt(columnIndex);
        }
        return 0;
    }

    protected static long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex > -1) {
            return cursor.getLong(columnIndex);
        }
        return 0;
    }

    public abstract String getCreateSQL();

    public abstract String getDeleteSQL();

    protected String getDefaultDropSQL(String tableName) {
        // Without IF EXISTS, dropping a table that does not exist throws.
        return String.format("DROP TABLE %s", tableName);
    }
}
