/*
 * Serves the im_user table through the ContentProvider interface, routing each call by the static
 * matcher to either the whole table or one user picked by the numeric last path segment. onCreate
 * stores the helper that every other method opens its database from, and the framework runs it
 * before dispatching calls. Delete and update notify observers of the caller's URI only when rows
 * changed, insert notifies only on success, and an unrecognised URI raises
 * IllegalArgumentException.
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

public class ContactProvider extends ContentProvider
{

    /**
     * Built with -1 as the no-match code, so an unregistered URI falls to each method's default
     * branch. The # pattern accepts only a digit segment, so the id read from path segment 1
     * (segment 0 is ecloud_user) is numeric.
     */
    private static final UriMatcher mMatcher;

    private static final int URI_CONRACT = 1;

    private static final int URI_CONRACT_ITEM = 2;

    static
    {
        mMatcher = new UriMatcher(-1);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONRACT);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONRACT_ITEM);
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
        case URI_CONRACT:
            count = db.delete("im_user", selection, selectionArgs);
            break;
        
        case URI_CONRACT_ITEM:
            String id = uri.getPathSegments().get(1);
            if (Long.valueOf(id) > 0)
            {
                // With selection dimission=? this becomes user_id=42 AND (dimission=?); the id is
                // inlined, so selectionArgs bind only the caller's own placeholders.
                selection = Contact.ContactColumns.USER_ID + "=" + id + parseSelection(selection);
                count = db.delete("im_user", selection, selectionArgs);
            }
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Notification goes to the URI passed in, so an item delete reaches a collection observer
        // only if it registered with notifyForDescendants.
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri)
    {

        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_CONRACT:
            return Contact.Contacts.CONTENT_TYPE;
        
        case URI_CONRACT_ITEM:
            return Contact.Contacts.CONTENT_ITEM_TYPE;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only the collection URI accepts inserts. The result is CONTENT_URI plus the row id from
     * SQLite; on failure that id is -1, so the result ends in /-1 and nothing is notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result = uri;
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

        int match = mMatcher.match(uri);
        switch (match)
        {
        case URI_CONRACT:
            long rowId = db.insert("im_user", null, values);
            Uri dept = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI, rowId);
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
        case URI_CONRACT:
            cursor = db.query("im_user", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        
        case URI_CONRACT_ITEM:
            String id = uri.getPathSegments().get(1);
            selection = Contact.ContactColumns.USER_ID + "=" + id + parseSelection(selection);
            cursor = db.query("im_user", projection, selection, selectionArgs, null, null, sortOrder);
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
        case URI_CONRACT:
            count = db.update("im_user", values, selection, selectionArgs);
            break;
        
        case URI_CONRACT_ITEM:
            String id = uri.getPathSegments().get(1);
            selection = Contact.ContactColumns.USER_ID + "=" + id + parseSelection(selection);
            count = db.update("im_user", values, selection, selectionArgs);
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

    private String parseSelection(final String selection)
    {
        // Wraps the caller's filter in parentheses so an OR stays bound under the id test, e.g. a
        // OR b gives user_id=42 AND (a OR b); a null or empty selection adds nothing.
        return !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "";
    }
}
