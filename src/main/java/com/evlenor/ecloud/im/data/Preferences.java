/*
 * Declares the im_preferences content URI, its MIME types and the per-user columns _id, user_id
 * and hide_status.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

public class Preferences
{
    public static final String AUTHORITY = "com.evlenor.ecloud.im.preferences";

    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY + "/im_preferences");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/im_preferences";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/im_preferences";

    public interface PreferencesColumns
    {
        public static final String _ID = "_id";

        public static final String USER_ID = "user_id";

        public static final String HIDE_STATUS = "hide_status"; 
    }
}
