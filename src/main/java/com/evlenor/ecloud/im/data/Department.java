/*
 * Holds the content URI, MIME types and column names for the department table that
 * DepartmentProvider serves.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

public class Department
{
    public static final String AUTHORITY = "com.evlenor.ecloud.im.dept";

    public static final class Departments
    {
        /**
         * Built from Contact.AUTHORITY rather than this class's AUTHORITY, giving the ecloud_dept
         * path that DepartmentProvider registers under that same authority.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY + "/ecloud_dept");

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/ecloud_dept";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/ecloud_dept";
    }

    public interface DepartmentColumns
    {
        public static final String _ID = "_id";

        /**
         * Column that DepartmentProvider matches item URIs against, rather than _ID.
         */
        public static final String DEPT_ID = "deptid";

        public static final String DEPT_NAME = "deptname";

        public static final String DEPT_NAME_EN = "deptname_en";

        public static final String PARENT_ID = "parentid";

        public static final String TEL = "tel";

        public static final String SEQUENCE = "sequence";

        public static final String ENTERPRISE_ID = "enterpriseid";

        public static final String IS_SHOW = "is_show";

        public static final String DEPT_USERS = "deptusers";
    }
}
