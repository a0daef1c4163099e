/*
 * Matches each URI against six patterns for three tables. Unmatched URIs go to a ContactProvider
 * or DepartmentProvider that this provider creates and attaches itself. Matched item URIs have
 * their row condition added to the selection, and the operation runs on the database from
 * DatabaseHelper. Inserts, updates and deletes notify observers of the request URI when they
 * change a row, and query cursors watch that URI, so listeners reload.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evlenor.ecloud.store.DatabaseHelper;

/**
 * Serves the chat, message and broadcast URIs of Contact.AUTHORITY. The contact and department
 * URIs of the same authority go on to ContactProvider and DepartmentProvider.
 */
public class ChatProvider extends ContentProvider
{

    private static final UriMatcher mMatcher;

    /**
     * Collection codes are odd and item codes are even. insert, delete, query and update detect
     * item URIs with match % 2 == 0, so any new code must keep this parity.
     */
    private static final int URI_CHAT = 1;

    private static final int URI_CHAT_ITEM = 2;

    private static final int URI_CHAT_CONTENT = 3;

    private static final int URI_CHAT_CONTENT_ITEM = 4;

    private static final int URI_BROADCAST = 5;

    private static final int URI_BROADCAST_ITEM = 6;

    static
    {
        mMatcher = new UriMatcher(-1);
        mMatcher.addURI(Contact.AUTHORITY, "im_chat", URI_CHAT);
        // "*" accepts any text segment, so chat ids need not be numeric. The "#" patterns below
        // accept digits only.
        mMatcher.addURI(Contact.AUTHORITY, "im_chat/*", URI_CHAT_ITEM);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_chat_content", URI_CHAT_CONTENT);
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_chat_content/#", URI_CHAT_CONTENT_ITEM);
        mMatcher.addURI(Contact.AUTHORITY, "im_broadcast", URI_BROADCAST);
        mMatcher.addURI(Contact.AUTHORITY, "im_broadcast/#", URI_BROADCAST_ITEM);
    }

    private DatabaseHelper mHelper;

    private ContactProvider mContactProvider;

    private DepartmentProvider mDepartmentProvider;

    @Override
    public boolean onCreate()
    {
        mHelper = DatabaseHelper.getInstance(getContext());
        mContactProvider = new ContactProvider();
        // attachInfo sets the context and calls each delegate's onCreate, which must happen before
        // any call is forwarded to it.
        mContactProvider.attachInfo(getContext(), null);
        mDepartmentProvider = new DepartmentProvider();
        mDepartmentProvider.attachInfo(getContext(), null);
        return true;
    }

    private ContentProvider next(Uri uri)
    {
        // Example: a path of ecloud_dept/5 goes to the department provider, while any other path,
        // including an empty one, goes to the contact provider.
        return uri.getPathSegments().size() > 0 && uri.getPathSegments().get(0).equals("ecloud_dept")
                ? mDepartmentProvider : mContactProvider;
    }

    private String table(int match)
    {
        switch (match)
        {
        case URI_CHAT:
        case URI_CHAT_ITEM:
            return "im_chat";
        case URI_CHAT_CONTENT:
        case URI_CHAT_CONTENT_ITEM:
            return "im_chat_content";
        // Covers both broadcast codes. It is only reached with a matched code, never -1.
        default:
            return "im_broadcast";
        }
    }

    /**
     * An item URI narrows the selection to its row: a chat by chatid, the others by _id.
     */
    private String itemSelection(Uri uri, int match, String selection)
    {
        if (match == URI_CHAT_ITEM)
        {
            // The chat id is quoted as an SQL string literal. For example, im_chat/abc with
            // selection "x=1" becomes "chatid='abc' AND (x=1)".
            return "chatid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + parseSelection(selection);
        }
        // Other item URIs use the numeric last segment. For example, ecloud_chat_content/15 with
        // no selection becomes "_id=15".
        return "_id=" + ContentUris.parseId(uri) + parseSelection(selection);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int match = mMatcher.match(uri);
        if (match == -1)
        {
            return next(uri).delete(uri, selection, selectionArgs);
        }
        if (match % 2 == 0)
        {
            selection = itemSelection(uri, match, selection);
        }
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        int count = db.delete(table(match), selection, selectionArgs);
        if (count > 0)
        {
            // Notifies only when at least one row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        switch (mMatcher.match(uri))
        {
        case URI_CHAT:
            return Chat.CONTENT_TYPE;
        case URI_CHAT_ITEM:
            return Chat.CONTENT_ITEM_TYPE;
        case URI_CHAT_CONTENT:
            return ChatContent.ChatContents.CONTENT_TYPE;
        case URI_CHAT_CONTENT_ITEM:
            return ChatContent.ChatContents.CONTENT_ITEM_TYPE;
        case URI_BROADCAST:
            return Broadcast.CONTENT_TYPE;
        case URI_BROADCAST_ITEM:
            return Broadcast.CONTENT_ITEM_TYPE;
        default:
            return next(uri).getType(uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = mMatcher.match(uri);
        if (match == -1)
        {
            return next(uri).insert(uri, values);
        }
        // Inserting into an item URI is refused, since a new row gets its id from the database.
        if (match % 2 == 0)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        long rowId = db.insert(table(match), null, values);
        // db.insert returns -1 on failure, in which case the returned URI ends in -1 and no
        // notification is sent.
        Uri result = ContentUris.withAppendedId(uri, rowId);
        if (rowId > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int match = mMatcher.match(uri);
        if (match == -1)
        {
            return next(uri).query(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (match % 2 == 0)
        {
            selection = itemSelection(uri, match, selection);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
        Cursor cursor = db.query(table(match), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a notifyChange on it reaches whoever holds the
        // cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int match = mMatcher.match(uri);
        if (match == -1)
        {
            return next(uri).update(uri, values, selection, selectionArgs);
        }
        if (match % 2 == 0)
        {
            selection = itemSelection(uri, match, selection);
        }
        final SQLiteDatabase db = mHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        int count = db.update(table(match), values, selection, selectionArgs);
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private String parseSelection(final String selection)
    {
        // Parentheses keep an OR in the caller's selection from escaping the row condition. An
        // empty selection adds nothing.
        return !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "";
    }
}
