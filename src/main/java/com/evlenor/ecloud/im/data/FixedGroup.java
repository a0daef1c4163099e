/*
 * Names the fixedgroup content URI, its MIME types and the columns of fixed group rows.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

public class FixedGroup
{
    /**
     * CONTENT_URI below does not use this value; it is built from Contact.AUTHORITY.
     */
    public static final String AUTHORITY = "com.evlenor.ecloud.im";

    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY + "/fixedgroup");

    /**
     * Resolves to vnd.android.cursor.dir/fixedgroup, and the item type to
     * vnd.android.cursor.item/fixedgroup.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/fixedgroup";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/fixedgroup";

    public interface FixedGroupColumns
    {
        public static final String _ID = "_id";

        public static final String GROUP_ID = "groupid";

        public static final String GROUP_NAME = "groupname";

        public static final String FGROUP_TYPE = "fgrouptype";

        public static final String CREATER_ID = "createrid";

        public static final String USER_ID = "userid";

        public static final String USER_TYPE = "usertype";

        public static final String GROUP_TIME = "grouptime";

        public static final String GROUP_USER_NUMBER = "groupusernumber";

        /**
         * The name and notice change columns are stored as namechangeid, namechangetime,
         * noticechangeid and noticechangetime, without the group prefix the constants carry.
         */
        public static final String GROUP_NAME_CHANGE_ID = "namechangeid";

        public static final String GROUP_NAME_CHANGE_TIME = "namechangetime";

        public static final String GROUP_NOTICE = "groupnotice";

        public static final String GROUP_NOTICE_CHANGE_ID = "noticechangeid";

        public static final String GROUP_NOTICE_CHANGE_TIME = "noticechangetime";
    }
}
