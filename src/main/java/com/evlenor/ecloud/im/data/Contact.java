/*
 * Defines the content URIs, MIME types and column names that the im data providers and their
 * callers share for the user table and related paths. Every URI here is built from AUTHORITY,
 * which comes from the running app's package name, so they all resolve to whichever provider
 * registers that authority; ContactProvider's matcher registers only the ecloud_user and
 * ecloud_user/# paths.
 */
package com.evlenor.ecloud.im.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.evlenor.ecloud.ECloudApp;

public class Contact
{
    /**
     * Read once during class initialization through ECloudApp.getInstance(), so that call must
     * already return the application when Contact is first loaded, including by a provider's
     * static matcher that reads AUTHORITY. For a package named a.b the value is a.b.im.data.
     */
    public static final String AUTHORITY = ECloudApp.getInstance().getApplicationContext().getPackageName()+".im.data";

    public static final class Contacts
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_user");

        public static final Uri CONTENT_URI_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_user_album");

        public static final Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse("content://" + AUTHORITY + "/ecloud_revoke_album");

        public static final Uri CONTENT_URI_HOME_MSGCOUNT = Uri.parse("content://" + AUTHORITY + "/home_msgcount");

        //首页底部Tab 代办未读数
        public static final Uri CONTENT_URI_HOME_DBCOUNT = Uri.parse("content://" + AUTHORITY + "/home_dbcount");

        //首页刷新
        public static final Uri CONTENT_URI_HOME_REFRESH = Uri.parse("content://" + AUTHORITY + "/home_refresh");

        //更新弹窗管理
        public static final Uri CONTENT_URI_UPDATE_MANAGER = Uri.parse("content://" + AUTHORITY + "/updatemanager");

        //二维码收藏人员
        public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_favotite_user");

        /**
         * Resolves to vnd.android.cursor.dir/ecloud_user; ContactProvider.getType returns it for
         * the collection URI and CONTENT_ITEM_TYPE (vnd.android.cursor.item/ecloud_user) for an
         * item URI.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/ecloud_user";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/ecloud_user";
    }

    public interface ContactColumns
    {
        public static final String _ID = "_id";

        /**
         * Key that ContactProvider matches item URIs against, rather than _ID.
         */
        public static final String USER_ID = "user_id";

        public static final String USER_NAME = "username";

        public static final String USER_NAME_EN = "username_en";

        public static final String SERALBUMUPDATETIME = "seralbumupdatetime";

        public static final String ALBUM = "album";

        public static final String ALBUMUPDATETIME = "albumupdatetime";

        public static final String LOCAL_ALBUM = "localalbum";

        public static final String INITIALIZE = "initialize";

        public static final String THUMBNAIL = "thumbnail";

        public static final String DEPT_ID = "dept_id";

        //人员排序
        public static final String RANK_ID = "rank_id";

        public static final String POSITION = "position";

        // 工号
        public static final String USER_CODE = "usercode";

        public static final String WORK_ID = "work_id";

        public static final String HOUSETEL = "housetel";

        public static final String TEL = "tel";

        public static final String EMERGENCYTEL = "emergencytel";

        public static final String EMAIL = "email";

        public static final String SIGN = "sign";

        public static final String PINYIN = "pinyin";

        public static final String ONLINE_STATUS = "online_status";

        public static final String SEX = "sex";

        public static final String ENTERPRISE_ID = "enterpriseid";

        public static final String REGION_ID = "region_id";

        public static final String PHONE = "phone";

        public static final String ADDRESS = "address";

        public static final String FAX = "fax";

        public static final String DIMISSION = "dimission";

        public static final String HIDE_TYPE = "hide_type";
    }

}
