/*
 * Keeps a local copy of the sensitive-word list in the sensitive_words table.
 * saveSensitiveWordsList replaces the whole table with the beans given, and getSensitiveWords
 * reads the words back, dropping those that ValidUtils.isValid rejects. The single instance comes
 * from a lazily initialised holder class.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.request.bean.SensitiveWordResultBean;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

public class SensitiveWordDAO {

    private Context context = ECloudApp.i();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);

    public static SensitiveWordDAO getInstance() {
        return SensitiveWordHolder.INSTANCE;
    }

    private static class SensitiveWordHolder {
        private static final SensitiveWordDAO INSTANCE = new SensitiveWordDAO();
    }

    /**
     * Full replace: the empty where clause deletes every row first, then each bean is inserted
     * with its own id as _id. An empty list leaves the table empty.
     */
    public void saveSensitiveWordsList(ArrayList<SensitiveWordResultBean> sensitiveWordResultBeans) {

        LogHelper.test("保存敏感词列表--saveSensitiveWordsList--sensitiveWordResultBeans.size()=" + sensitiveWordResultBeans.size());


        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");

        db.delete("sensitive_words", "", null);

        for (SensitiveWordResultBean sensitiveWordResultBean : sensitiveWordResultBeans) {

            ContentValues cv = new ContentValues();
            cv.put("_id", sensitiveWordResultBean.getId());
            cv.put("sensitiveword", sensitiveWordResultBean.getWord());

            db.insert("sensitive_words", null, cv);
        }

    }

    public ArrayList<String> getSensitiveWords() {
        ArrayList<String> sensitiveWords = new ArrayList<>();

        String sql = "select * from sensitive_words";
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql,
                null);

        // Words are returned in the cursor's order; entries failing ValidUtils.isValid are
        // skipped.
        while (cursor.moveToNext()) {
            String word = getString(cursor, "sensitiveword");
            if (ValidUtils.isValid(word)) {
                sensitiveWords.add(word);
            }
        }

        cursor.close();

        return sensitiveWords;
    }

    public String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }
}
