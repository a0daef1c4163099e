/*
 * Answers a query with one-row or empty MatrixCursors built from the user database, shaped by the
 * requested projection; it returns an empty cursor before the first organization sync or when no
 * user matches. Only query does any work: insert, delete, update and getType return null or 0.
 */
package com.ixvenor.EOP;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFSPHelper;

/**
 * 向IM提供通讯录人员（content://包名.MyContentProvider/Contact）：按IM用户id(zx_id)或姓名全拼(fullPinYinName)查一人
 */
public class MyContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            // Without a projection, all six supported columns are returned, in this order.
            projection = new String[]{"zx_id", "fullName", "userIcon", "gender", "mPhone", "officePhone"};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // 组织架构库载入之前没有人员，也不先打开它（打开会建出空库）
        if (MFSPHelper.getLong("lastSyncTime") <= 0) {
            // The cursor still carries the requested column names, only without rows.
            return cursor;
        }
        UserDao dao = UserDao.getInstance(getContext());
        // Any selection other than exactly "zx_id=?" is treated as a full pinyin name lookup; only
        // selectionArgs[0] is read, so selectionArgs needs at least one element.
        UserInfo user = "zx_id=?".equals(selection) ? dao.getUserInfoById(selectionArgs[0])
                : dao.getUserInfoByFullNameSpell(selectionArgs[0]);
        if (user != null) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Names outside the six known ones keep a null value, so an unknown projection
                // entry still yields a column, just empty.
                switch (projection[i]) {
                    case "zx_id":
                        row[i] = user.getId();
                        break;
                    case "fullName":
                        row[i] = user.getEmpCname();
                        break;
                    case "userIcon":
                        row[i] = user.getAvatar();
                        break;
                    case "gender":
                        row[i] = user.getGender();
                        break;
                    case "mPhone":
                        row[i] = user.getMphone();
                        break;
                    case "officePhone":
                        row[i] = user.getPhone();
                        break;
                }
            }
            // At most one row is ever added, for the single user found.
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
