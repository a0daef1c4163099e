/*
 * Contract constants for the login data of a content provider: a content URI, the directory and
 * single-row MIME types, and the column names of three tables. AuthenticateColumns names the
 * stored login fields and per-user sync times. CompanyColumns names the company record with the
 * update times of each contact table, and NoteColumns names the fields of a note, including a
 * voice path and a record time. Changing a string here changes which column or path the constant
 * names.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class Authenticate {
    /**
     * Not used by CONTENT_URI below, whose authority comes from Contact.AUTHORITY with the
     * ecloud_login path appended.
     */
    public static final String AUTHORITY = "com.evlenor.ecloud.im.authenticate";
    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY
                                                      + "/ecloud_login");
    /**
     * The mime type of {@link com.evlenor.ecloud.im.data.Authenticate}
     included in this provider.
     */
    public static final String CONTENT_TYPE =
        "vnd.android.cursor.dir/ecloud_login";
    /**
     * By the Android cursor MIME convention, the dir type describes a set of rows and the item
     * type describes a single row.
     */
    public static final String CONTENT_ITEM_TYPE =
        "vnd.android.cursor.item/ecloud_login";

    /**
     * COMPANYID here uses the same column name, companyid, as CompanyColumns.COMPANY_ID.
     */
    public interface AuthenticateColumns {
        public static final String USERCODE = "usercode";
        /**
         * Column strings do not always follow the constant names: LOGIN_PASSWORD maps to password
         * and LOGIN_USER to loginuser.
         */
        public static final String LOGIN_PASSWORD = "password";
        public static final String USER_ID = "userid";
        public static final String SERVER_IP = "serverip";
        public static final String COMPANYID = "companyid";
        public static final String SERVER_PORT = "serverport";
        public static final String AUTO_FLAG = "autoflag";
        public static final String SAVE_FLAG = "saveflag";
        public static final String LOGIN_USER = "loginuser";
        public static final String LOGIN_TIME = "logintime";
        public static final String BLACK_TIME = "blacktime";
        public static final String INFO_SUBMIT_TIME = "info_submit_time";
        public static final String IS_INFO_SUBMIT = "is_info_submit";
        public static final String GROUP_TIME = "grouptime";
        public static final String VGROUP_TIME = "vgrouptime";
        public static final String INFOTIME_SELF = "infotime_self";
        public static final String ALBUMTIME_SELF = "albumtime_self";
        public static final String DEFAULT_FREQ_CONTACT_TIME ="defaultfreqcontacttime";
        public static final String FREQ_CONTACT_TIME ="freqcontacttime";
        public static final String FREQ_DEPT_TIME ="freqdepttime";
    }

    public interface CompanyColumns {
        /**
         * _id matches the row id column name that Android's cursor adapters expect.
         */
        public static final String _ID  			  = "_id";
        public static final String COMPANY_ID        = "companyid";
        public static final String COMPANY_NAME      = "name";
        public static final String NAME_EN	 = "name_en";
        public static final String REGION_TIME  = "regiontime";//修改行政区域的时间
        public static final String POSITION_TIME = "positiontime";//哟修改职位的时间
        public static final String E_RANK_TIME = "eranktime";//修改职级的时间
        public static final String CONTACT_TIME = "contacttime";//修改常用联系人的时间
        public static final String E_UPDATETIME = "eupdatetime";//用户表时间
        public static final String D_UPDATETIME = "dupdatetime";//部门表时间
        public static final String U_UPDATETIME = "uupdatetime";//用户和部门关系表时间
        public static final String D_U_UPDATETIME = "duupdatetime";//部门职级关系表时间
        public static final String COMPANY_TIME = "companytime";
        public static final String INFO_TIME = "infotime";			// 我的资料最新一次修改时间
        public static final String AIBUM_TIME = "albumtime";		// 我的相册最新一次修改时间
    }

    /**
     * Like AuthenticateColumns, this declares no _id constant.
     */
    public interface NoteColumns{
        public static final String NOTE_ID = "note_id";
        public static final String NOTE_TITLE = "note_title";
        public static final String RECORD_TIME = "record_time";
        public static final String TOTAL_LENGTH = "total_length";
        public static final String NOTE_CONTENT = "note_content";
        public static final String VOICE_PATH = "voice_path";
        public static final String CORPUS_NO = "corpus_no";
        public static final String UPDATE_TIME = "update_time";
    }

}
