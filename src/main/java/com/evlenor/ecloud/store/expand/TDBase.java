/*
 * Base class for table definitions: subclasses supply create and drop SQL, and static helpers run
 * work against the database that DBService provides. dbWrite wraps a callback in a transaction
 * that commits only if the callback finishes without an exception. dbRead runs a reader that
 * returns a cursor and then closes that cursor. Both helpers end the transaction and close the
 * database afterwards. The cursor getters return null or 0 when a column is absent.
 */
package com.evlenor.ecloud.store.expand;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennorex.log.method.ICallback;
import com.rennorex.log.method.IFlatMap;

public abstract class TDBase {
    abstract String getCreateSQL();

    abstract String getDeleteSQL();

    protected static void dbWrite(ICallback<SQLiteDatabase> writer) {
        dbWrite(writer, null);
    }

    /**
     * If the writer throws, the exception is printed and passed to onError when given. The
     * transaction then ends without being marked successful, so its changes are rolled back. The
     * database is closed in every case.
     */
    protected static void dbWrite(ICallback<SQLiteDatabase> writer, ICallback<Exception> onError) {
        SQLiteDatabase db = DBService.getWritableDatabase();
        try {
            db.beginTransaction();
            writer.callback(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            if (onError != null) {
                onError.callback(e);
            }
        } finally {
            db.endTransaction();
            DBService.closeDataBase(db);
        }
    }

    protected static void dbRead(IFlatMap<Cursor, SQLiteDatabase> reader) {
        dbRead(reader, null);
    }

    /**
     * The reader must finish using the cursor inside translate, because the cursor is closed as
     * soon as translate returns. On an exception, the early return still passes through finally,
     * so the transaction ends and the database is closed.
     */
    protected static void dbRead(IFlatMap<Cursor, SQLiteDatabase> reader, ICallback<Exception> onError) {
        SQLiteDatabase db = DBService.getWritableDatabase();
        Cursor cursor = null;
        try {
            try {
                db.beginTransaction();
                cursor = reader.translate(db);
            } catch (Exception e) {
                e.printStackTrace();
                if (onError != null) {
                    onError.callback(e);
                }
                return;
            }
            // 读取完成后关闭返回的游标
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            db.endTransaction();
            DBService.closeDataBase(db);
        }
    }

    /**
     * getColumnIndex gives -1 for a column that is not in the result, and then this returns null.
     * The int and long versions return 0 in the same case.
     */
    protected static String getString(Cursor cursor, String param) {
        int index = cursor.getColumnIndex(param);
        if (index > -1) {
            return cursor.getString(index);
        }
        return null;
    }

    protected static int getInt(Cursor cursor, String param) {
        int index = cursor.getColumnIndex(param);
        if (index > -1) {
            return cursor.getInt(index);
        }
        return 0;
    }

    protected static long getLong(Cursor cursor, String param) {
        int index = cursor.getColumnIndex(param);
        if (index > -1) {
            return cursor.getLong(index);
        }
        return 0;
    }

    /**
     * Example: "manager" gives "DROP TABLE manager". There is no IF EXISTS, so running it against
     * a missing table throws.
     */
    protected String getDefaultDropSQL(String dbName) {
        return String.format("DROP TABLE %s", dbName);
    }
}
