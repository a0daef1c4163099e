/*
 * Holds the client's server endpoints as static strings and fills them once, when the class is
 * first initialised: the static block reads ProfileManager.profile().isDebug() and takes every
 * value from either the production branch or the test branch. getHost turns a HostType id into one
 * of these strings, which RetrofitManager uses as a Retrofit base URL. isPlatformUrl compares a
 * page address with PLATFORM_HOST. Because the choice is made during class initialisation, a
 * profile change affects only a process in which Api has not been loaded yet.
 */
package com.evlenor.ecloud.http;

import android.net.Uri;

import com.evlenor.ecloud.http.profile.ProfileManager;

public class Api {

    /**
     * Base for the HOME_REST host type. The group-sync, log-upload and group-type URLs below share
     * this prefix, but each is stored whole rather than built from it.
     */
    public static String REST_HOST; // 代办 新闻头条 代办 精选应用 邮件

    public static String XSERVICE_HOST;// roming 漫游
    public static String XSERVICE_EXT_HOST;

    public static String SUNAC_SET_CONTACT_GROUP; //上传群组
    public static String SUNAC_GET_CONTACT_GROUP; //获得群成员

    public static String SUNAC_UPLOAD_LOG_FILE; //上传日志文件URL

    public static String PLATFORM_LIST; // 获取公众号列表

    public static String PLATFORM_HOST;

    public static String DBFILE_URL;

    /**
     * The static block replaces this empty value in both branches, as it does for
     * QUERY_DEPARTMENT_GROUP_TYPE. Field initialisers and static blocks run in textual order, and
     * this declaration comes first.
     */
    public static String PLATFORM_CHECK_HISTORY_MSG = "";

    //sso
    public static String SUNAC_GET_USERINFO; //用户信息

    /**
     * sso获取分享二维码地址
     */
    public static String SUNAC_GET_SHARE_URL_TOKEN;

    /**
     * 群类型查询接口
     */
    public static String QUERY_DEPARTMENT_GROUP_TYPE = "";



    static {
        // Any profile that is not debug gets the production set. Both branches assign the same
        // fields, so a new endpoint must be added to each branch or it keeps its initial value in
        // one environment.
        if (!ProfileManager.profile().isDebug()) {
            // 正式环境
            FRIEND_HOST = "http://im.corp.example:8090/api/";
            REST_HOST = "http://im.corp.example:8091/restcs/rest/";
            CLOUD_FILE_MIDDLE = "http://im.corp.example:9005/";
            PHOTO_HEAD = "http://im.corp.example:8091/";
            MEETING_MIDDLE = "http://im.corp.example:9006/video/bee/";
            HELP_LIKE = "http://im.corp.example:8081/mobile/page/help.html?index=2";
            SCAN_LOGIN = "http://im.corp.example:9021/";
            SUNAC_GET_USERINFO = "https://eop.corp.example/eoop-api/r/sys/rest/getUserInfoByEmpId/%s";
            XSERVICE_HOST = "http://im.corp.example:8091/roming";
            XSERVICE_EXT_HOST = "http://im.corp.example:8091/ext-api/";

            SUNAC_SET_CONTACT_GROUP = "http://im.corp.example:8091/restcs/rest/group/upsyncgroup"; //上传群组
            SUNAC_GET_CONTACT_GROUP = "http://im.corp.example:8091/restcs/rest/group/downsyncgroup"; //获得群成员
            SUNAC_UPLOAD_LOG_FILE = "http://im.corp.example:8091/restcs/rest/clientLog/upload"; //上传日志文件URL
            PLATFORM_LIST = "http://im.corp.example:8090/subscription/official_account/officialAccounts/getSubscriptionListReq/"; // 获取公众号列表
            PLATFORM_HOST = "http://im.corp.example:8091/rc/rc-subscription";
            DBFILE_URL = "http://im.corp.example:8086/download/";

            PLATFORM_CHECK_HISTORY_MSG = "http://im.corp.example:8091/dist/index.html#/" +
                    "?accountid=%s&accountname=%s&userid=%s&token=%s&secret=%s&usercode=%s";

            // sso 获取分享二维码URL
            SUNAC_GET_SHARE_URL_TOKEN = "https://eop.corp.example/eoop-api/r/qrcode-app/getQRSSOUrl?url=%s";

            QUERY_DEPARTMENT_GROUP_TYPE = "http://im.corp.example:8091/restcs/rest/groupinfoRegular/grouptype";

        }

        else {
            // 测试
            FRIEND_HOST = "http://imtest.corp.example:9022/api/";
            REST_HOST = "http://imtest.corp.example:8091/restcs/rest/";
            CLOUD_FILE_MIDDLE = "http://imtest.corp.example:9005/";
            PHOTO_HEAD = "http://imtest.corp.example:9028/";
            MEETING_MIDDLE = "http://imtest.corp.example:9024/video/bee/";
            HELP_LIKE = "http://imtest.corp.example:8081/mobile/page/help.html?index=2";
            SCAN_LOGIN = "http://imtest.corp.example:8086/";
            SUNAC_GET_USERINFO = "https://uateop.corp.example/eoop-api/r/sys/rest/getUserInfoByEmpId/%s";
            XSERVICE_HOST = "http://imtest.corp.example:8091/roming";
            XSERVICE_EXT_HOST = "http://imtest.corp.example:8091/ext-api/";

            SUNAC_SET_CONTACT_GROUP = "http://imtest.corp.example:8091/restcs/rest/group/upsyncgroup"; //上传群组
            SUNAC_GET_CONTACT_GROUP = "http://imtest.corp.example:8091/restcs/rest/group/downsyncgroup"; //获得群成员
            SUNAC_UPLOAD_LOG_FILE = "http://imtest.corp.example:8091/restcs/rest/clientLog/upload";

            PLATFORM_LIST = "http://imtest.corp.example:8090/subscription/official_account/officialAccounts/getSubscriptionListReq/"; // 获取公众号列表
            PLATFORM_HOST = "http://imtest.corp.example:8091/rc/rc-subscription";

            DBFILE_URL = "http://imtest.corp.example:8086/download/";

            PLATFORM_CHECK_HISTORY_MSG = "http://imtest.corp.example:8091/dist/index.html#/" +
                    "?accountid=%s&accountname=%s&userid=%s&token=%s&secret=%s&usercode=%s";

            SUNAC_GET_SHARE_URL_TOKEN = "https://uateop.corp.example/eoop-api/r/qrcode-app/getQRSSOUrl?url=%s";
            QUERY_DEPARTMENT_GROUP_TYPE = "http://imtest.corp.example:8091/restcs/rest/groupinfoRegular/grouptype";
        }
    }

    /**
     * This field is declared after the static block but assigned inside it, which Java allows for
     * plain assignments. It has no initialiser, so the assigned value survives. Adding one, such
     * as = null, would run after the block and erase the value. The same holds for the fields
     * below.
     */
    private static String FRIEND_HOST; // 朋友圈

    public static String MEETING_MIDDLE; // 会议


    private static String CLOUD_FILE_MIDDLE; //云文档


    public static String HELP_LIKE;  //帮助

    public static String PHOTO_HEAD;


    public static String SCAN_LOGIN;

    /**
     * 页面是否在公众平台服务器上（与 PLATFORM_HOST 同主机同端口）；只有这样的页面才带上用户的平台凭据
     */
    public static boolean isPlatformUrl(String url) {
        Uri page = Uri.parse(url);
        Uri platform = Uri.parse(PLATFORM_HOST);
        return platform.getHost().equalsIgnoreCase(page.getHost()) && platform.getPort() == page.getPort();
    }

    public static String getHost(int type) {
        switch (type) {
            case HostType.HOME_REST:
                return REST_HOST;
            case HostType.FRIEND_CIRCLE_QUERY:
                return FRIEND_HOST;
            case HostType.CLOUD_FILE_MIDDLE:
                return CLOUD_FILE_MIDDLE;
            case HostType.MEETING_MIDDLE:
                return MEETING_MIDDLE;
            case HostType.SCAN_LOGIN:
                return SCAN_LOGIN;
            case HostType.SUNAC_USERINFO:
                return SUNAC_GET_USERINFO;
            // Any other value, such as 0 or 7, yields an empty string rather than null or an
            // exception.
            default:
                return "";
        }
    }
}
