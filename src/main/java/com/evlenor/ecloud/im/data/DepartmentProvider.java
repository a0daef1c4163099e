/*
 * Serves the im_dept table through the ContentProvider interface, matching ecloud_dept URIs under
 * the same authority string ContactProvider uses. A collection URI addresses the whole table and
 * an item URI one department whose deptid equals the numeric last segment. Changes notify
 * observers only when rows were affected or, for insert, when SQLite returned a positive row id;
 * unrecognised URIs raise IllegalArgumentException.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evlenor.ecloud.store.DatabaseHelper;

public class DepartmentProvider extends ContentProvider
{

    /**
     * Unknown URIs return -1 from match and reach each method's default branch; # accepts only a
     * digit segment.
     */
    private static final UriMatcher mMatcher;

    private static final int URI_DEPT = 1;

    private static final int URI_DEPT_ITEM = 2;

    static
    {
        mMatcher = new UriMatcher(-1);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_dept", URI_DEPT);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_dept/#", URI_DEPT_ITEM);
    }

    private DatabaseHelper mHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        int count = 0;

        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_DEPT:
            count = db.delete("im_dept", selection, selectionArgs);
            break;
        
        case URI_DEPT_ITEM:
            // Path segment 1 follows ecloud_dept. An id of 0 deletes nothing and returns 0; a
            // digit run too long for a long makes Long.valueOf throw NumberFormatException.
            String id = uri.getPathSegments().get(1);
            if (Long.valueOf(id) > 0)
            {
                // For id 7 and selection is_show=? the clause becomes deptid=7 AND (is_show=?).
                selection = Department.DepartmentColumns.DEPT_ID + "=" + id + parseSelection(selection);
                count = db.delete("im_dept", selection, selectionArgs);
            }
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // Returns null for every URI, including ones the matcher would reject.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result = uri;
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_DEPT:
            // Returns -1 on failure, giving a result URI ending in /-1 with no notification; only
            // the collection URI may be inserted into.
            long rowId = db.insert("im_dept", null, values);
            Uri dept = ContentUris.withAppendedId(Department.Departments.CONTENT_URI, rowId);
            if (rowId > 0)
            {
                getContext().getContentResolver().notifyChange(dept, null);
            }
            result = dept;
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    @Override
    public boolean onCreate()
    {
        // Every other method opens its database from this helper, so they rely on onCreate having
        // run first.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        SQLiteDatabase db = mHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_DEPT:
            cursor = db.query("im_dept", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        
        case URI_DEPT_ITEM:
            String id = uri.getPathSegments().get(1);
            selection = Department.DepartmentColumns.DEPT_ID + "=" + id + parseSelection(selection);
            cursor = db.query("im_dept", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        int count = 0;

        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_DEPT:
            count = db.update("im_dept", values, selection, selectionArgs);
            break;
        
        case URI_DEPT_ITEM:
            String id = uri.getPathSegments().get(1);
            selection = Department.DepartmentColumns.DEPT_ID + "=" + id + parseSelection(selection);
            count = db.update("im_dept", values, selection, selectionArgs);
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Notifies on the URI given, and only when at least one row changed.
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private String parseSelection(final String selection)
    {
        // Parenthesising keeps an OR in the caller's filter from escaping the deptid test; null or
        // empty yields an empty string.
        return !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "";
    }
}
