/*
 * Copies tables row by row from an old SQLite database into a new one and records, in the
 * "migrate_log" SharedPreferences, which tables have finished, so a finished table is skipped on
 * later runs. migrateAndCatch checks and sets that per-table flag and wraps the copy. The copy
 * itself reads every column of each row by its stored type and writes the row with replace. check
 * returns true and migrate(listener) only stores the progress listener, which notifyProgress
 * reports to as a value out of 100.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlenor.ecloud.utils.LogHelper;

public class SqliteMigrate {

    private static final int MIGRATE_UNDONE = 0;
    private static final int MIGRATE_DONE = 1;

    private static final String MIGRATE_COMPLETE = "migrate_complete";

    private static final String MIGRATE_LOG = "migrate_log";

    private SharedPreferences mPref;
    private Context context;

    private OnProgressListener listener;

    /**
     * Opens the private preferences file where each table name maps to MIGRATE_DONE once copied.
     */
    public SqliteMigrate(Context context) {
        this.context = context;
        mPref = context.getSharedPreferences(MIGRATE_LOG, Context.MODE_PRIVATE);
    }

    public static boolean check(Context context) {
        return true;
    }

    public void migrate() {
        migrate(null);
    }

    public void migrate(OnProgressListener listener) {
        this.listener = listener;
    }

    private void migrateAndCatch(SQLiteDatabase oldReadableDatabase
            , SQLiteDatabase newWritableDatabase,
                                 String tableName) {
        // A table already marked done is not read again. After an exception the flag stays unset,
        // so the table is tried again on the next run.
        if (mPref.getInt(tableName, MIGRATE_UNDONE) == MIGRATE_DONE) return;
        Cursor cursor = null;
        try {
            cursor = migrate(oldReadableDatabase, newWritableDatabase, tableName);
            mPref.edit().putInt(tableName, MIGRATE_DONE).apply();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(String.format("%s migrate error", tableName));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every row of tableName and returns the still-open cursor for the caller to close.
     * replace() means a row whose key already exists in the new table is overwritten instead of
     * failing, which lets a partly copied table be copied again. Integer columns are read as long
     * and float columns as double, so no precision is lost.
     */
    private Cursor migrate(
            SQLiteDatabase oldReadableDatabase,
            SQLiteDatabase newWritableDatabase,
            String tableName
    ) {
        long time1 = System.currentTimeMillis();
        Cursor cursor = oldReadableDatabase.query(tableName,
                null,
                null,
                null,
                null,
                null,
                null
                );
        long time2 = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        while (cursor.moveToNext()) {
            // The same ContentValues is cleared for each row, so no value from the previous row is
            // carried over.
            cv.clear();
            String[] columnName = cursor.getColumnNames();
            for (String name : columnName) {
                int index = cursor.getColumnIndex(name);
                int type = cursor.getType(index);
                switch (type) {
                    // NULL values are left out of the row, so the new table's default applies to
                    // that column. Integer, float, text and blob values are put.
                    case Cursor.FIELD_TYPE_NULL:
                        // do nothing
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        cv.put(name, cursor.getLong(index));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        cv.put(name, cursor.getDouble(index));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        cv.put(name, cursor.getString(index));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        cv.put(name, cursor.getBlob(index));
                        break;
                }
            }
            newWritableDatabase.replace(tableName, null, cv);
        }
        long time3 = System.currentTimeMillis();
        // Logs the time to run the query and the time spent reading and writing all rows, in
        // milliseconds.
        LogHelper.e("write: " + (time3 - time2) + " & read:" + (time2 - time1));
        return cursor;
    }

    /**
     * Reads the field into a local once, so the null check and the call use the same listener.
     */
    private void notifyProgress(int progress) {
        OnProgressListener listener = this.listener;
        if (listener != null) {
            listener.onProgress(progress, 100);
        }
    }

    public interface OnProgressListener {
        void onProgress(int currentStep, int totalStep);
    }
}
