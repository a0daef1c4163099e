/*
 * Shared settings: an access token cached from shared preferences, a debug switch, and
 * String.format templates for server endpoints, most paired with a debug twin on a test host. Each
 * %s is filled by position, so arguments must follow the order the query lists them.
 */
package com.evlenor.ecloud.function;

import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.rennorex.ecloud.utils.Prefs;

/**
 * 契约类
 * 定义关于微应用一些默认内容
 */
public class FunctionProfile {

    /**
     * Read once when this class initializes, to pick PERMISSION_FORMAT's host; changing it later
     * leaves that constant as it was, and it does not switch the other *_DEBUG templates here.
     */
    public static boolean isDebug = false;

    /**
     * 缓存的token
     */
    private static String TOKEN = null;

    /**
     * Reads key token from the preferences file named by the packagename string only while the
     * cache is null or empty, so a stored empty value, or none at all, is read again on every
     * call.
     */
    public static String getToken() {

        if (TextUtils.isEmpty(TOKEN)) {
            TOKEN = Prefs.getPrefs(ECloudApp.i().getResources().getString(R.string.packagename)).getString("token", "");
        }

        return TOKEN;
    }

    public static void clearToken() {
        // Writes null under the key and commits synchronously, then clears the cache so the next
        // getToken reads preferences again.
        Prefs.getPrefs(ECloudApp.i().getResources().getString(R.string.packagename)).edit().putString("token", null).commit();
        TOKEN = null;
    }

    /**
     * Base address that several templates below build on by concatenation.
     */
    public static final String BRC = "http://im.company.example";

    /**
     * 用户权限扩展信息
     */
    public static final String PERMISSION_FORMAT = isDebug ? "http://203.0.113.92:8080/FilesService/getUserPowerExtInfo?userid=%s" :
            "http://im.company.example:8086/FilesService/getUserPowerExtInfo?userid=%s";

    /**
     * 同步群组信息的URL
     */
    public static final String GROUP_SYNC_FORMAT = "http://im.company.example:8086/FilesService/usercommongroup?userid=%s&timestamp=%s&flag=%s";


    /**
     * Same query as GROUP_SYNC_FORMAT against a test host; the placeholders are userid, timestamp
     * and flag, in that order.
     */
    public static final String GROUP_SYNC_FORMAT_DEBUG = "http://10.0.11.81:8080/FilesService/usercommongroup?userid=%s&timestamp=%s&flag=%s";

    /**
     * 系统时间
     */
    public static final String SYSTEM_TIME_FORMAT = BRC + "/middleware/conference/getDateTime?account=%s&timeStamp=%s&md5key=%s";

    public static final String SYSTEM_TIME_FORMAT_DEBUG = "http://203.0.113.92:9013" + "/middleware/conference/getDateTime?account=%s&timeStamp=%s&md5key=%s";

    /**
     * 获取首页待办数量接口
     */
    public static final String BACKLOG_COUNT_FORMAT = BRC + "/middleware/conference/getTotal?access_token=%s&timestamp=%s&md5key=%s&account=%s";

    public static final String BACKLOG_COUNT_FORMAT_DEBUG = "http://203.0.113.92:9013" + "/middleware/conference/getTotal?access_token=%s&timestamp=%s&md5key=%s&account=%s";

    /**
     * 获取用户头像数据接口
     */
    public static final String DETAIL_HEADER_URL_FORMAT = "http://api.company.example:8088/open/org/list_person_image?access_token=%s&id=%s";

    /**
     * 会议签到,提醒接口
     */
    public static final String SIGN_FORMAT = BRC + "/middleware/conference/meetingSign?access_token=%s&id=%s&timestamp=%s&account=%s&md5key=%s&type=%s";
    public static final String SIGN_FORMAT_DEBUG = "http://203.0.113.92:9013" + "/middleware/conference/meetingSign?access_token=%s&id=%s&timestamp=%s&account=%s&md5key=%s&type=%s";

    /**
     * 获取会议列表数据接口
     */
    public static final String LIST_URL_FORMAT = "http://im.company.example/middleware/conference/getMeetingList?md5key=%s&timeStamp=%s&account=%s&access_token=%s&type=%s&showrows=%s&page=%s";

    /**
     * Seven values in order: md5key, timeStamp, account, access_token, type, showrows, page.
     */
    public static final String LIST_URL_FORMAT_DEBUG = "http://203.0.113.92:9013" + "/middleware/conference/getMeetingList?md5key=%s&timeStamp=%s&account=%s&access_token=%s&type=%s&showrows=%s&page=%s";

    /**
     * 获取会议详情数据接口
     */
    public static final String DETAIL_URL_FORMAT = "http://im.company.example/middleware/conference/getMeetingById?md5key=%s&timeStamp=%s&account=%s&access_token=%s&id=%s";

    public static final String DETAIL_URL_FORMAT_DEBUG = "http://203.0.113.92:9013" + "/middleware/conference/getMeetingById?md5key=%s&timeStamp=%s&account=%s&access_token=%s&id=%s";


    public static final String ACCRADITATION_MEMBER_FORMAT_DEBUG = "http://203.0.113.92:9013/middleware/longRange/workFlow/?bizId=%s&procUnitId=%s&taskId=%s&access_token=%s&account=%s&timestamp=%s&md5key=%s";

    /**
     * The path ends in a slash before the query string, unlike the other middleware templates.
     */
    public static final String ACCRADITATION_MEMBER_FORMAT = BRC + "/middleware/longRange/workFlow/?bizId=%s&procUnitId=%s&taskId=%s&access_token=%s&account=%s&timestamp=%s&md5key=%s";


    /**
     * Base address plus a trailing slash, with no placeholders.
     */
    public static final String EFFACE_FORMAT = BRC + "/";


    /**
     * Kept as strings, so they are compared with equals as text, not as numbers.
     */
    public static final String BACKLOG_ID = "10001";
    public static final String MEETING_ID = "10002";
    public static final String NEWS_ID = "10003";
    public static final String MEEING_USER_ID = "12551";

}
