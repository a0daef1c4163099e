/*
 * Holds global constants and mutable static state: runtime flags, the current login info, local
 * directory paths and every service URL. The static initializer fills the paths and URLs when the
 * class loads. BaseApplication.onCreate then calls initPath and initUrl again with the stored
 * server address. initUrl rewrites every field in the service section, so a later call with
 * another address switches them all together. Only URL_ENTERPRISE_CODE is final and independent of
 * that address.
 */
package com.briroza.platform.common.constants;

import android.os.Environment;

import com.briroza.platform.common.entities.LoginInfo;

import java.io.File;

/**
 * 公共常量：服务地址、运行标志、本地目录
 * 服务地址由企业码换得的服务器地址（SP "ip"）生成，见 initUrl
 */
public class CommConstants {

    /** 企业码查询服务器地址 */
    public static final String URL_ENTERPRISE_CODE = "http://eop.corp.example:8070/eoop-api/r/sys/enterprise/getByCode?code=";

    /* ---------- 运行标志 ---------- */
    /** 应用是否由启动界面正常启动 */
    public static boolean IS_RUNNING = false;
    /** 是否正在登录 */
    public static boolean isLogin = false;
    /** 是否已登录EOP服务器 */
    public static boolean IS_LOGIN_EOP_SERVER = false;
    /** 手势密码是否已验证 */
    public static boolean isGestureOK = false;
    /** 考勤设备绑定状态 0：未绑定 1：已绑定本机 2：已绑定其他设备 */
    public static String isBindDeivce = "0";
    /** 首页未读数是否包含IM消息 */
    public static boolean IS_HOMEUNREAD_CONTAIN_IM = true;
    /** 关注列表是否获取完成 */
    public static boolean GET_ATTENTION_FINISH = false;
    /** 邮箱是否已验证 */
    public static boolean isMailChecked = false;
    /** 是否需要删除邮件数据库 */
    public static boolean IS_DELETE_MAIL_DB = false;
    /** 手机品牌、系统版本 */
    public static String PHONEBRAND = "";
    public static String PHONEVERSION = "";
    /** 当前登录信息 */
    public static LoginInfo loginConfig = new LoginInfo();

    /* ---------- 本地目录 ---------- */
    public static String SD_CARD;
    /**
     * The directory paths end in a slash; IMAGE_FILE_LOCATION is a single file at the storage
     * root.
     */
    public static String SD_DOWNLOAD;
    public static String SD_CARD_IMPICTURES;
    public static String SD_DATA_PIC;
    public static String SD_DATA_VIDEO;
    public static String IMAGE_FILE_LOCATION;

    /* ---------- 服务地址 ---------- */
    public static String BASE_URL;
    public static String HTTP_API_URL;
    public static String URL_EOP_API;
    public static String URL_STUDIO;
    public static String URL_EOP_IM;
    public static String URL_DOWN;
    public static String URL_UPLOAD;
    public static String URL_LOGIN_VERIFY;
    public static String URL_CHECK_TOKEN;
    public static String URL_LOADING_MSG;
    public static String URL_DELTA_ORG_LIST;
    public static String URL_FULL_ORG_LIST;
    public static String URL_MODIFY_PASSWORD;
    public static String URL_UPDATE_DEVICE;
    public static String URL_WORK_TABLE;
    public static String URL_SKIN;
    public static String URL_ACTIVITY_LIST;
    public static String URL_ACTIVITY_SAVE;
    public static String URL_ACTIVITY_SUBMIT;
    public static String URL_ACTIVITY_RETRIVE;
    public static String URL_ACTIVITY_RETRIVE_ACTIVITY;
    public static String URL_ACTIVITY_JOIN;
    public static String URL_ACTIVITY_UN_JOIN;
    public static String URL_ACTIVITY_CANCEL;
    public static String URL_ACTIVITY_DELETE_DRAFT;
    public static String URL_ACTIVITY_SIGN_IN_NORMAL;
    public static String URL_ACTIVITY_SIGN_IN_WIFI;
    public static String UPDATE_MAC_ADDRESS;
    public static String AUTHORIED_OFFICE_TREE;
    public static String URL_PUNCHCARD;
    public static String URL_INTERNALEA;
    public static String URL_CHAT_NEAR_SEARCH;
    public static String URL_GROUP_CHAT_NEAR_SEARCH;

    static {
        // Runs at class load, so no path or URL field is read as null before BaseApplication sets
        // the real server address.
        initPath();
        initUrl("");
    }

    /** 按当前存储设备生成本地目录并创建 */
    public static void initPath() {
        // Every path derives from the external storage root; for example, root R gives R/EOP/pic/
        // for SD_DATA_PIC.
        SD_CARD = Environment.getExternalStorageDirectory().getPath();
        SD_DOWNLOAD = SD_CARD + "/EOP/download/";
        SD_CARD_IMPICTURES = SD_CARD + "/EOP/impictures/";
        SD_DATA_PIC = SD_CARD + "/EOP/pic/";
        SD_DATA_VIDEO = SD_CARD + "/EOP/video/";
        IMAGE_FILE_LOCATION = SD_CARD + "/temp.jpg";
        // mkdirs creates missing parents and leaves existing directories alone. Its false result
        // is ignored, so a failure shows up only when a file is written there. IMAGE_FILE_LOCATION
        // is a file and is not created here.
        for (String dir : new String[]{SD_DOWNLOAD, SD_CARD_IMPICTURES, SD_DATA_PIC, SD_DATA_VIDEO}) {
            new File(dir).mkdirs();
        }
    }

    /**
     * 按企业服务器地址生成各服务地址
     *
     * @param ip 企业码换得的服务器地址（host[:port]）
     */
    public static void initUrl(String ip) {
        BASE_URL = "http://" + ip;
        // HTTP_API_URL is the same string as BASE_URL, and URL_EOP_IM below is the same as
        // URL_EOP_API.
        HTTP_API_URL = BASE_URL;
        URL_EOP_API = BASE_URL + "/eoop-api/";
        // URL_STUDIO is the base for URL_WORK_TABLE and URL_SKIN.
        URL_STUDIO = URL_EOP_API + "r/sys/appmgr/";
        URL_EOP_IM = URL_EOP_API;
        // URL_DOWN and URL_DELTA_ORG_LIST end with a slash, unlike the other endpoints, so text
        // appended to them needs no leading slash.
        URL_DOWN = URL_EOP_API + "r/sys/file/download/";
        URL_UPLOAD = URL_EOP_API + "r/sys/file/upload";
        URL_LOGIN_VERIFY = URL_EOP_API + "r/sys/rest/login/verify";
        URL_CHECK_TOKEN = URL_EOP_API + "r/sys/rest/checkToken";
        URL_LOADING_MSG = URL_EOP_API + "r/sys/rest/loadingMsg";
        URL_DELTA_ORG_LIST = URL_EOP_API + "r/sys/rest/deltaOrgList/";
        URL_FULL_ORG_LIST = URL_EOP_API + "r/sys/rest/fullOrgList";
        URL_MODIFY_PASSWORD = URL_EOP_API + "r/sys/rest/modifyPassword";
        URL_UPDATE_DEVICE = URL_EOP_API + "r/sys/rest/updateDevice";
        URL_WORK_TABLE = URL_STUDIO + "workTableCategories";
        URL_SKIN = URL_STUDIO + "getSkin";
        URL_ACTIVITY_LIST = URL_EOP_API + "r/bdo/activity/list";
        URL_ACTIVITY_SAVE = URL_EOP_API + "r/bdo/activity/save";
        URL_ACTIVITY_SUBMIT = URL_EOP_API + "r/bdo/activity/submit";
        URL_ACTIVITY_RETRIVE = URL_EOP_API + "r/bdo/activity/retrive";
        URL_ACTIVITY_RETRIVE_ACTIVITY = URL_EOP_API + "r/bdo/activity/retriveActivity";
        URL_ACTIVITY_JOIN = URL_EOP_API + "r/bdo/activity/join";
        URL_ACTIVITY_UN_JOIN = URL_EOP_API + "r/bdo/activity/unJoin";
        URL_ACTIVITY_CANCEL = URL_EOP_API + "r/bdo/activity/cancel";
        URL_ACTIVITY_DELETE_DRAFT = URL_EOP_API + "r/bdo/activity/deleteDraft";
        URL_ACTIVITY_SIGN_IN_NORMAL = URL_EOP_API + "r/bdo/activity/signInNormal";
        URL_ACTIVITY_SIGN_IN_WIFI = URL_EOP_API + "r/bdo/activity/signInWifi";
        UPDATE_MAC_ADDRESS = URL_EOP_API + "r/bdo/activity/updateMacAddress";
        AUTHORIED_OFFICE_TREE = URL_EOP_API + "r/sys/rest/authoriedOfficeTree";
        URL_PUNCHCARD = URL_EOP_API + "r/sys/punchcard/punch";
        URL_INTERNALEA = URL_EOP_API + "r/sys/punchcard/internalea";
        // The two chat log endpoints sit directly under URL_EOP_API, without the r/ prefix the
        // others use.
        URL_CHAT_NEAR_SEARCH = URL_EOP_API + "im/chatLog/getNearChatLogs";
        URL_GROUP_CHAT_NEAR_SEARCH = URL_EOP_API + "im/groupChatLog/getNearGroupChatLogs";
    }
}
