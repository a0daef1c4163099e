/*
 * Serves as the process-wide Android application object: it sets up shared services at startup and
 * keeps session state that other components read and write through one static instance. onCreate
 * fills default preferences, sets up networking and log databases, applies the saved language,
 * reloads the last login data when earlier runs left any, binds the communication service, and
 * installs background tracking and an RxJava error handler. In-memory maps hold per-user online
 * status, hide flags and names; most other flags and small settings are plain accessors or round
 * trips through the package-named SharedPreferences file. A lazily started HandlerThread gives
 * callers one shared background queue.
 */
package com.evlenor.ecloud;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evlenor.ecloud.function.location.LocationManager;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.model.CompanyInfo;
import com.evlenor.ecloud.model.ConfigInfo;
import com.evlenor.ecloud.model.CookieTokeModel;
import com.evlenor.ecloud.model.DeptTree;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.model.RobotUser;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.MessageContentResolver;
import com.evlenor.ecloud.service.PullStatusThread;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.SensitiveWordDAO;
import com.evlenor.ecloud.store.expand.DBService;
import com.evlenor.ecloud.utils.AppBackgroundHelper;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.rennorex.log.LogDBService;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Other classes reach the single instance through the static i() or getInstance(), so nearly every
 * field here acts as global state.
 */
public class ECloudApp extends Application {
    /**
     * Set in the constructor, which runs before onCreate, so the accessors return null only before
     * the framework has built the application object.
     */
    private static ECloudApp instance;
    /**
     * Static and public, so any caller can change these collections directly; nothing in this
     * class adds to or removes from them.
     */
    public static LinkedList<Activity> activityList = new LinkedList<Activity>();
    public static HashSet<String> activitys = new HashSet<String>();

    private static String TAG = "ECloudApp";
    /**
     * Static, so GeCount and SetCount share one value for the whole process; it starts at 1 until
     * SetCount is called.
     */
    private static int count = 1;
    private CrashHandler crashHandler;
    private boolean downloadapk;
    public Map<String, String> contentMap = new HashMap<String, String>();

    public RequestQueue mRequestQueue;

    public Activity loginActivity = null;
    public boolean bFirstChechTime = false;
    public Map<String, Integer> chatMap = new HashMap<String, Integer>();
    public int dbcopyStep = -1;
    public boolean isLoginAndWait = false;
    public List<String> superGroupList = new ArrayList<String>();
    public Map<String, Integer> superGroupSize = new HashMap<String, Integer>();
    public Map<String, Integer> superGroupReceivedSize = new HashMap<String, Integer>();
    public boolean isSuperRequsted = false;
    public ArrayList<RobotUser> robotList = new ArrayList<RobotUser>();
    public List<Integer> rankScope = null;
    public long lastTokenPull = 0;
    private PullStatusThread pullStatusThread = null;
    private LoginInfo loginInfo = null;
    private ConfigInfo configInfo = null;
    private CompanyInfo companyInfo = null;
    private String className = "";
    private String optVersion = "";
    private String optVersionURL = "";
    private String optVersionDesc = "";
    private boolean isConnect = false;
    private boolean isConnecting = false;
    private boolean isRepeatLogin = false;
    private boolean isForbidden = false;
    private boolean isNoNetwork = false;
    private boolean isLogout = false;
    public boolean isLoginSuccess = false;
    private String chatid = "";
    private boolean isServerOverload = false;
    private int orgDownloadStep = 0;
    private boolean isFreqConChanged = false;
    private int currnetLang = 0;

    public boolean isAppBackground = false;
    //当前域
    private int currentDomain = 0;
    private boolean isLoginActivity = false;
    private boolean isHideAll = false;
    private int current_volume = 0;
    public  ArrayList<String> sensitiveWords = new ArrayList<String>();

    private boolean isGetGroupQrCodeConfirm = false;
    private boolean isAddMemberQrCodeConfirm = false;

    // 获取服务器时间
    private long elapsedRealtime;
    private int serverCurrentTime;
    public int sync_msg_login_time = 0;
    private boolean hasUpgrade;
    private boolean needUpgrade;

    // 增量公共变量GSON
    public  Gson gson = new Gson();

    /**
     * Creates the maps and list declared further down the class; they are not given initial values
     * where they are declared, so they must be built here before any getter or setter touches
     * them.
     */
    public ECloudApp() {
        instance = ECloudApp.this;
        userLogintype = new HashMap<Integer, UserStatus>();
        statusTimestamp = new HashMap<Integer, Long>();
        deptTreeMap = new HashMap<Integer, DeptTree>();
        hideStatus = new HashMap<String, Integer>();
        specialUserList = new HashMap<Integer, Integer>();
        sunacUserNameList = new HashMap<Integer, String>();
        tokenList = new CopyOnWriteArrayList<CookieTokeModel>();
        loginInfo = new LoginInfo();
        configInfo = new ConfigInfo();
        companyInfo = new CompanyInfo();
        // The message content resolver is fetched only on API levels below 16; on newer devices
        // getMessageContentResolver returns null.
        if(Build.VERSION.SDK_INT<16){
            messageContentResolver =MessageContentResolver.getInstance();
        }
    }

    /**
     * Short alias of getInstance; both return the same static field.
     */
    public static ECloudApp i() {
        return instance;
    }

    public static ECloudApp getInstance() { return instance; }

    /**
     * MultiDex.install has to run here, before onCreate, so that classes in secondary dex files
     * can be loaded when startup code first uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        //通过MultiDex加载方法数超过65k的dex文件
        MultiDex.install(this);
    }

    /**
     * The order matters: the utility classes are set up before super.onCreate, the preferences
     * must exist before anything reads them, the language must be applied before UI text is
     * loaded, and the last login data is loaded before the communication service is bound.
     */
    @Override
    public void onCreate() {
        // Both utility classes receive the application context before anything else runs, so later
        // steps in this method can rely on them.
        Utils.init(this);
        com.rennorex.ecloud.utils.Utils.init(this);
        super.onCreate();
        // A failure to set up location is printed and ignored, so startup goes on without it.
        try{
            LocationManager.inst.init(this);
        }catch (Exception e){
            e.printStackTrace();
        }



        // Writes defaults only for keys that are missing, so a value the user has already saved is
        // never overwritten; commit writes all three in one synchronous step.
        spLogin = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spLogin.edit();
        if(!spLogin.contains("home")){
            editor.putInt("home", 1);
        }
        if(!spLogin.contains("push_service_switch")){
            editor.putBoolean("push_service_switch", true);
        }
        if(!spLogin.contains("isLogin")){
            editor.putBoolean("isLogin", false);
        }
        editor.commit();

        //初始化接口IP
        Net.init(getApplicationContext(), Api.XSERVICE_HOST, Api.PLATFORM_HOST);

        // The crash handler is installed only in debug builds; in other builds the platform's
        // default uncaught-exception handler stays in place.
        if(Const.is_debug){
            crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        /**
         * 初始化log日志
         */
        LogDBService.init(this, FileHelper.ECLOUD_LOG, "log");
        // Opens the expansion database by name; it is set up before any DAO below is used.
        DBService.init(this, "platform_expand");

        // mPrefs is the package-named preferences file that most of the later helpers reopen on
        // each call; it is assigned here, so deleteToken and other users of the field must not run
        // before onCreate.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename),
                MODE_PRIVATE);
        // A stored value of -1 means no language has been chosen yet. The device locale decides it
        // once: for example a locale whose language ends in "zh" gives 0, anything else gives 1,
        // and the result is saved so later launches skip this branch.
        currnetLang = mPrefs.getInt("lang_select_index", -1);
        if (-1 == currnetLang) {
            if (isZh()) {
                currnetLang = 0;
            } else {
                currnetLang = 1;
            }
            mPrefs.edit().putInt("lang_select_index", currnetLang).commit();
        }

        // The chat date format and the resource locale are both driven by the same index, so
        // SetCurrnetLang and switchLanguage have to be kept in step when the language changes.
        ChatDAO.setDateFormat(currnetLang);

        switchLanguage(currnetLang);

        // One Volley queue for the whole app, reached through the public field.
        mRequestQueue = Volley.newRequestQueue(this);

        // Either counter being above zero shows an earlier run left organisation data behind; only
        // then is the last login read into loginInfo and the hide flags rebuilt. On a fresh
        // install both are 0 and these reads are skipped.
        int databaseCopyed = mPrefs.getInt("databasecopyed", 0);
        int oldversion = mPrefs.getInt("logintimes", 0);

        if (databaseCopyed > 0 || oldversion > 0) {
            final OrganizationDAO orgDao = OrganizationDAO.getInstance();
            orgDao.loadLastLoginInfo(loginInfo);
            initAllHideStatus();
        }

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // mServiceConnection, so iCommunicationService stays null until then.
        Intent i = new Intent(this, CommunicationService.class);
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);


        // A second log database with its own path and name, set up separately from the one opened
        // earlier in this method.
        LogDBService.init(this,FileHelper.LOG,"log_sunac");

        // Keeps isAppBackground in sync with foreground and background changes and posts the same
        // event on the bus for both, so listeners must read isAppBackground to tell the two apart.
        AppBackgroundHelper helper = new AppBackgroundHelper();
        helper.register(this, new AppBackgroundHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                isAppBackground = false;
                LogHelper.test("AppBackgroundHelper----helper---onFront,isAppBackground="+isAppBackground);
                Bus.post("app_background_notify","app_background_notify");
            }

            @Override
            public void onBack() {
                isAppBackground = true;
                LogHelper.test("AppBackgroundHelper----helper---onBack,isAppBackground="+isAppBackground);
                Bus.post("app_background_notify","app_background_notify");
            }
        });

        // Applies only above API level 27.
        if (Build.VERSION.SDK_INT > 27) {
            closeAndroidPDialog();
        }


        // Installed last, so any RxJava error raised during the steps above still goes to RxJava's
        // default handling.
        initRxErrorHandler();
    }

    /**
     * Sets the process-wide RxJava error handler, which receives errors that a stream could not
     * deliver to a subscriber.
     */
    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Throwable e = throwable;
                // The real cause is wrapped inside UndeliverableException, so it is unwrapped
                // before the type checks below.
                if (e instanceof UndeliverableException) {
                    e = e.getCause();
                }
                // I/O and interruption errors are dropped without logging.
                if (e instanceof IOException) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                // These programming errors are passed to the current thread's uncaught-exception
                // handler, which in debug builds is the CrashHandler set in onCreate.
                if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
                if (e instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
                // Any other type is only logged, with a fixed message that leaves out the
                // exception itself.
                LogHelper.e("Undeliverable exception");
            }
        });
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }


    public int GeCount() {
        return ECloudApp.count;
    }

    public void SetCount(int Count) {
        ECloudApp.count = Count;
    }

    /**
     * Returns an empty string when the package lookup throws.
     */
    public String getCurrentVersion() {
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private MessageContentResolver messageContentResolver;

    private HashMap<Integer, UserStatus> userLogintype;
    private HashMap<Integer, Long> statusTimestamp;
    private HashMap<Integer, DeptTree> deptTreeMap;
    private HashMap<String, Integer> hideStatus;
    private HashMap<Integer, Integer> specialUserList;
    private HashMap<Integer, String> sunacUserNameList;
    public CopyOnWriteArrayList<CookieTokeModel> tokenList;

    /**
     * Every update stamps the time, even when the entry is removed. Online type 0 or 3 deletes the
     * user from the map, so both getters below then return 0 for that user.
     */
    public void setUserStatus(int userid, UserStatus status) {
        SetStatusTimestamp(userid, System.currentTimeMillis());
        if (status.getOnLinetype() == 0 || status.getOnLinetype() == 3) {
            userLogintype.remove(userid);
        } else {
            userLogintype.put(userid, status);
        }
    }

    /**
     * Returns 0 for users with no status entry and for users in the special list whose hide value
     * has the status bit set; otherwise returns the stored login type.
     */
    public int getUserLogintype(int userid) {
        if (!userLogintype.containsKey(userid)) {
            return 0;
        }
        if (specialUserList.containsKey(userid)) {
            int hideType = specialUserList.get(userid);
            if (isStatusHidden(hideType)) {
                return 0;
            }
        }

        return userLogintype.get(userid).getLogintype();
    }

    /**
     * Returns an empty string, never null, for unknown users.
     */
    public String getSunacUsername(int userid) {
        if (!sunacUserNameList.containsKey(userid)) {
            return "";
        }
        return sunacUserNameList.get(userid);
    }

    /**
     * Names that ValidUtils rejects are ignored, so an existing name is never overwritten with an
     * invalid one.
     */
    public void setSunacUsername(int userid, String username) {
        if (ValidUtils.isValid(username))
            sunacUserNameList.put(userid, username);
    }

    /**
     * Same hiding rules as getUserLogintype, but returns the online type of the stored status.
     */
    public int getUserOnLineType(int userid) {
        if (!userLogintype.containsKey(userid)) {
            return 0;
        }
        if (specialUserList.containsKey(userid)) {
            int hideType = specialUserList.get(userid);
            if (isStatusHidden(hideType)) {
                return 0;
            }
        }

        return userLogintype.get(userid).getOnLinetype();
    }

    public void clearUserLogintype() {
        userLogintype.clear();
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean isConnecting) {
        this.isConnecting = isConnecting;
    }

    public boolean isRepeatLogin() {
        return isRepeatLogin;
    }

    public void setRepeatLogin(boolean isRepeatLogin) {
        this.isRepeatLogin = isRepeatLogin;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public int getServerCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(int serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public boolean isLogout() {
        return isLogout;
    }

    public void setLogout(boolean isLogout) {
        this.isLogout = isLogout;
    }

    public boolean isDownloadapk() {
        return downloadapk;
    }

    public void setDownloadapk(boolean downloadapk) {
        this.downloadapk = downloadapk;
    }

    public HashMap<String, Integer> getHideStatus() {
        return hideStatus;
    }

    public void setHideStatus(HashMap<String, Integer> hideStatus) {
        this.hideStatus = hideStatus;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public boolean isHasUpgrade() {
        return hasUpgrade;
    }

    public void setHasUpgrade(boolean hasUpgrade) {
        this.hasUpgrade = hasUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isServerOverload() {
        return isServerOverload;
    }

    public void setServerOverload(boolean isServerOverload) {
        this.isServerOverload = isServerOverload;
    }

    public MessageContentResolver getMessageContentResolver() {
        return messageContentResolver;
    }

    public boolean isNoNetwork() {
        return isNoNetwork;
    }

    public void setNoNetwork(boolean isNoNetwork) {
        this.isNoNetwork = isNoNetwork;
    }

    public boolean isForbidden() {
        return isForbidden;
    }

    public void setForbidden(boolean isForbidden) {
        this.isForbidden = isForbidden;
    }

    /**
     * Turns a hide value into binary text at least four characters long, padded on the left with
     * zeros. For example 5 becomes "101" and then "0101".
     */
    private String hideType2BinString(int value) {
        String binary = Integer.toBinaryString(value);// 整数跟进制的几种转换
        int length = binary.length();
        int padding = 0;
        // Padding is added only for values below 8; for values of 16 or more the text is longer
        // than four characters, so the fixed indices used below count from the highest bit of that
        // longer text.
        if (length < 4) {
            padding = 4 - length;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < padding; ++i) {
            sb.append("0");
        }
        return sb.toString() + binary;
    }

    /**
     * Index 3 is the last character of the four-character text, which for values 0 to 15 is the
     * lowest bit: 5 ("0101") gives true, 4 ("0100") gives false.
     */
    public boolean isAllHidden(int value) {
        // 判断是否隐身全部信息，无论是否是特定人
        String bit = String.valueOf(hideType2BinString(value).charAt(3));
        return "1".equals(bit);
    }

    /**
     * Index 2 is the second-lowest bit for values 0 to 15: 2 ("0010") gives true, 5 ("0101") gives
     * false.
     */
    public boolean isDataHidden(int value) {
        // 判断是否隐身信息传输数据，无论是否是特定人
        String bit = String.valueOf(hideType2BinString(value).charAt(2));
        return "1".equals(bit);
    }

    /**
     * Index 1 is the third bit from the right for values 0 to 15: 5 ("0101") gives true, 2
     * ("0010") gives false. The status getters above use this test for special users.
     */
    public boolean isStatusHidden(int value) {
        // 判断是否隐身状态，无论是否是特定人
        String bit = String.valueOf(hideType2BinString(value).charAt(1));
        return "1".equals(bit);
    }

    /**
     * The value comes from Utils.getCurrentUUID; each call writes it to both the test log and the
     * database log.
     */
    public String getIMEI() {
        String imei = Utils.getCurrentUUID();
        LogHelper.test("getIMEI---imei="+imei);
        DBLog.writeLoseMesage("getIMEI---imei="+imei);
        return imei;
    }

    /**
     * Index 0 is the highest of the four bits for values 0 to 15: 8 ("1000") gives true, 7
     * ("0111") gives false.
     */
    public boolean isNoSession(int value) {
        // 判断是否隐身会话，无论是否是特定人
        String bit = String.valueOf(hideType2BinString(value).charAt(0));
        return "1".equals(bit);
    }

    public HashMap<Integer, DeptTree> getDeptTreeMap() {
        return this.deptTreeMap;
    }

    public HashMap<Integer, Integer> getSpecialUserList() {
        return this.specialUserList;
    }

    public String getOptVersion() {
        return optVersion;
    }

    public void setOptVersion(String optVersion) {
        this.optVersion = optVersion;
    }

    public String getOptVersionURL() {
        return optVersionURL;
    }

    public void setOptVersionURL(String optVersionURL) {
        this.optVersionURL = optVersionURL;
    }

    public String getOptVersionDesc() {
        return optVersionDesc;
    }

    public void setOptVersionDesc(String optVersionDesc) {
        this.optVersionDesc = optVersionDesc;
    }

    /**
     * Reads back only the version and URL that saveversionInfo writes; optVersionDesc is not
     * stored, so it is empty after a restart until it is set again.
     */
    public void loadVersionInfo() {
        SharedPreferences sharedata = this.getSharedPreferences(getResources()
                .getString(R.string.packagename), MODE_PRIVATE);
        optVersion = sharedata.getString("version", "");
        optVersionURL = sharedata.getString("upgradeurl", "");
    }

    public void saveversionInfo() {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE).edit();
        editor.putString("version", optVersion);
        editor.putString("upgradeurl", optVersionURL);

        editor.commit();
    }

    /**
     * Stored in the package-named preferences with a synchronous commit, so getIMManagerInit sees
     * the new value as soon as this returns; it defaults to false.
     */
    public void saveIMManagerInit(boolean isInit) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE).edit();
        editor.putBoolean("isIMManagerInit", isInit);
        editor.commit();
        LogHelper.test("saveIMManagerInit----isInit="+isInit);
        DBLog.writeLoseMesage("saveIMManagerInit----isInit="+isInit);
    }

    public boolean getIMManagerInit() {
        boolean isInit = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE).getBoolean("isIMManagerInit",false);
        LogHelper.test("getIMManagerInit----isInit="+isInit);
        DBLog.writeLoseMesage("getIMManagerInit----isInit="+isInit);
        return isInit;
    }

    /**
     * The flag is stored per user under the key prefix plus the user id, so switching accounts
     * does not reuse another user's sync state; it is never set back to false here.
     */
    public void saveSyncConversationInfo(int userid) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE).edit();
        editor.putBoolean("sync_conversation_status_"+userid, true);
        editor.commit();
        LogHelper.test("saveSyncConversationInfo----userid="+userid+",isSync=true");
        DBLog.writeLoseMesage("saveSyncConversationInfo----userid="+userid+",isSync=true");
    }

    public boolean getSyncConversationStatus(int userid) {
        SharedPreferences mPrefs = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE);
        boolean isSync = mPrefs.getBoolean("sync_conversation_status_" +userid,false);
        LogHelper.test("getSyncConversationStatus----userid="+userid+",isSync="+isSync);
        DBLog.writeLoseMesage("getSyncConversationStatus----userid="+userid+",isSync="+isSync);
        return isSync;
    }

    /**
     * Returns 0 when no timestamp has been saved for that user, which is the value
     * saveSyncCroupInfoTime writes to.
     */
    public int getSyncCroupInfoTime(int userid) {
        SharedPreferences mPrefs = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE);
        return mPrefs.getInt("sync_group_time_" +userid,0);
    }

    //登录信息中没有userid时，依次从本地存储和数据库中读取
    public int getCurrentUserid(String usercode){
        // A usercode that ValidUtils rejects gives 0 without any lookup.
        if(!ValidUtils.isValid(usercode)){
            return 0;
        }
        int userid = 0;
        // The in-memory login info is used only when the usercode matches the logged-in user and
        // its id is not 0.
        if(usercode.equals(getLoginInfo().getUsercode())){
            userid = getLoginInfo().getUserid();
        }
        if(userid !=0 ){
            return userid;
        }
        // The key is the usercode itself, as written by saveUseridWithUsercode, so these entries
        // share the file with the named settings.
        SharedPreferences mPrefs = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        userid = mPrefs.getInt(usercode,0);
        if(userid != 0){
            // Caches the hit into the login info when the usercode is the logged-in user's, so the
            // next call returns from memory.
            if (usercode.equals(getLoginInfo().getUsercode())) {
                getLoginInfo().setUserid(userid);
            }
            return userid;
        }
        // Last resort: the organisation database, whose result is returned as is and is not
        // cached.
        return OrganizationDAO.getInstance().loadLoginUserid(usercode);
    }

    /**
     * Pairs with getCurrentUserid, which reads this entry back when the login info has no id.
     */
    public void saveUseridWithUsercode(String usercode,int userid) {
        LogHelper.test("saveUseridWithUsercode-----usercode="+usercode+",userid="+userid);
        SharedPreferences mPrefs = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        mPrefs.edit().putInt(usercode,userid).commit();
    }

    public void saveSyncCroupInfoTime(int userid,int time_stamp) {
        LogHelper.test("保存已同步会话中更新时间最大会话的时间戳---saveSyncCroupInfoTime--time_stamp="+time_stamp+",userid="+userid);
        SharedPreferences mPrefs = this.getSharedPreferences(
                getResources().getString(R.string.packagename), MODE_PRIVATE);
        mPrefs.edit().putInt("sync_group_time_" +userid,time_stamp).commit();
    }

    /**
     * Timestamps are kept only in memory and are also updated by setUserStatus.
     */
    public void SetStatusTimestamp(int chatID, long timestamp) {
        statusTimestamp.put(chatID, timestamp);
    }

    /**
     * Returns 0 for ids with no recorded timestamp.
     */
    public long GetStatusTimestamp(int chatID) {
        if (!statusTimestamp.containsKey(chatID)) {
            return 0;
        }

        return statusTimestamp.get(chatID);
    }

    public void SetStatusThread(PullStatusThread thread) {
        pullStatusThread = thread;
    }

    public PullStatusThread GetStatusThread() {
        return pullStatusThread;
    }

    public void SetOrgDownloadStep(int step) {
        orgDownloadStep = step;
    }

    public int GetOrgDownloadStep() {
        return orgDownloadStep;
    }

    public void SetIsFreqConChanged(boolean isFreqConChanged) {
        this.isFreqConChanged = isFreqConChanged;
    }

    public boolean GetIsFreqConChanged() {
        return this.isFreqConChanged;
    }

    /**
     * Updates only the in-memory index and the chat date format; it does not save the index or
     * reload resources, which switchLanguage and the lang_select_index preference handle.
     */
    public void SetCurrnetLang(int currnetLang) {
        this.currnetLang = currnetLang;
        ChatDAO.setDateFormat(currnetLang);
    }

    public int GetCurrnetLang() {
        return this.currnetLang;
    }

    public void SetCurrentDomain(int currentDomain) {
        this.currentDomain = currentDomain;
    }

    public int GetCurrentDomain() {
        return this.currentDomain;
    }

    public String GetCurrentDomainString() {
        if (currentDomain == 1) {
            return ProfileManager.profile().getMasterDomain();
        } else {
            return ProfileManager.profile().getMasterDomain();
        }
    }

    public String GetProperURL(int id) {
        String orientString = getResources().getString(id);
        if (currentDomain == 1) {
            orientString = orientString.replace(ProfileManager.profile().getMasterDomain(),
                    ProfileManager.profile().getMasterDomain());
        }

        return orientString;
    }

    public String GetProperURL(String url) {
        String orientString = url;
        if (currentDomain == 1) {
            orientString = orientString.replace(ProfileManager.profile().getMasterDomain(),
                    ProfileManager.profile().getMasterDomain());
        }

        return orientString;
    }

    public boolean GetIsLoginActivity() {
        return this.isLoginActivity;
    }

    public void SetIsLoginActivity(boolean isLoginActivity) {
        this.isLoginActivity = isLoginActivity;
    }

    /**
     * Asks the communication service to fetch contact info. An employee whose initialize value is
     * 0 or 2 is requested with the caller's type; any other value always uses type 1.
     */
    public void getUserInfo(int userid, int type) {
        OrganizationDAO dao = OrganizationDAO.getInstance();
        Employee employee = dao.getEmployee(userid);
        // getEmployee's result is read without a null check, so the DAO must return an object for
        // every id passed here.
        if (employee.getInitialize() == 0 || employee.getInitialize() == 2) {
            try {
                // Does nothing while the service is not yet bound; a RemoteException is printed
                // and swallowed.
                if (this.iCommunicationService != null)
                    this.iCommunicationService.getContactInfo(userid, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (this.iCommunicationService != null)
                    this.iCommunicationService.getContactInfo(userid, 1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the binder requested in onCreate and turns it into the AIDL interface used by
     * getUserInfo.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        // onServiceDisconnected leaves the field as it is, so after a disconnect
        // iCommunicationService still holds the old proxy.
        public void onServiceConnected(ComponentName name, IBinder service) {
            iCommunicationService = com.evlenor.ecloud.service.aidl.ICommunicationService.Stub
                    .asInterface(service);
        }
    };

    private ICommunicationService iCommunicationService;

    /**
     * Unbinds only once the binder has arrived; any exception from unbindService is swallowed.
     */
    public void destroy() {
        if (iCommunicationService != null) {
            try {
                unbindService(mServiceConnection);
            } catch (Exception e) {
            }
        }
    }

    public void logout() {
    }

    /**
     * 切换语言
     *
     * @param curLang :0:中文,1:英文,
     */
    public void switchLanguage(int curLang) {
        // Index 0 selects simplified Chinese and any other value selects English; API 17 and above
        // use setLocale, older versions set the locale field directly.
        Log.i("switchLanguage", curLang + "");
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The locale is changed on the shared Configuration returned by getResources, and
        // updateConfiguration then applies it to the app's resources.
        if (curLang == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else {
                config.locale = Locale.CHINA;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.ENGLISH);
            } else {
                config.locale = Locale.ENGLISH;
            }
        }
        // 默认语言随之切换：BaseActivity.getResources重置配置时取回的是默认语言
        Locale.setDefault(config.locale);
        // 更新配置
        resources.updateConfiguration(config, dm);
        // 更新界面
        resources.flushLayoutCache();
    }

    public SharedPreferences spLogin;

    /**
     * Compares only the end of the language code, so a language code ending in "zh" counts as
     * Chinese.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Call this only after loginInfo has its user id, as onCreate does after loadLastLoginInfo,
     * because the global hide flag is looked up for that id.
     */
    public void initAllHideStatus() {
        // isHideAll is true only when ChatDAO returns exactly 1 for the fixed chat id passed here
        // with the current user id.
        isHideAll = ChatDAO.getInstance().getHideStatus("666666", getLoginInfo().getUserid()) == 1 ? true
                : false;
        // A new map is filled and then swapped in whole, so callers holding the old map from
        // getHideStatus keep seeing stale data.
        HashMap<String, Integer> hideStatus = new HashMap<String, Integer>();
        ChatDAO.getInstance().getHideStatus(hideStatus);
        setHideStatus(hideStatus);
    }

    public String getBackName() {
        return className;
    }

    public void setBackName(String name) {
        className = name;
    }

    /**
     * Removes the stored token only when one exists; relies on mPrefs, which is set in onCreate.
     */
    private void deleteToken() {
        String token = mPrefs.getString("hwtoken", "");
        if (!TextUtils.isEmpty(token)) {
            mPrefs.edit().remove("hwtoken").commit();
        }
    }

    public SharedPreferences mPrefs;

    public boolean isHideAll() {
        return isHideAll;
    }

    public void setHideAll(boolean hideAll) {
        this.isHideAll = hideAll;
    }

    /**
     * Reads the value again from preferences on every call, falling back to 101 when nothing was
     * saved, and caches it in current_volume.
     */
    public Integer getCurrentVolume() {
        current_volume = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE).getInt("current_volume", 101);
        return current_volume;
    }

    public void saveCurrentVolume(int volume) {
        SharedPreferences settings = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("current_volume", volume);
        edit.commit();
    }

    public String getLoginUsercode(){
        return this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE).getString("login_user_code","");
    }

    public void saveLoginUsercode(String usercode) {
        SharedPreferences settings = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("login_user_code", usercode);
        edit.commit();
    }

    private long last_time;

    /**
     * Logs the milliseconds since the previous call and then resets the mark; for example calls at
     * 1000 and 1250 ms log 250. The first call measures from 0, because last_time starts at 0.
     */
    public void showTestTime(String tag){
        long currenttime = System.currentTimeMillis();
        long time_temp = currenttime - last_time;
        LogHelper.test("showTestTime---"+tag+"-----time_temp="+time_temp);
        last_time = currenttime;
    }

    /**
     * @function: 获取敏感词列表
     * @return
     */
    public ArrayList<String> getSensitiveWords() {
        // Loads words from the DAO only when the list is empty, then returns the same shared list,
        // so changes made by callers show up for every later caller.
        if (!ValidUtils.isValid(sensitiveWords) || sensitiveWords.size() == 0)
            sensitiveWords.addAll(SensitiveWordDAO.getInstance().getSensitiveWords());
        return sensitiveWords;
    }

    /**
     * Called only on API levels above 27. It uses reflection to set ActivityThread's
     * mHiddenApiWarningShown field to true on the current activity thread; each of the two
     * reflective steps prints and ignores its own failure.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // currentActivityThread is a static method, so it is invoked with a null receiver.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plain integer storage in the package-named file; getIntegerKV returns 0 for a missing key,
     * so a stored 0 and an absent key look the same.
     */
    public void setIntegerKV(String key, int value) {
        SharedPreferences.Editor editor = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntegerKV(String key) {
        SharedPreferences sharedata = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        return sharedata.getInt(key, 0);
    }

    public boolean isGetGroupQrCodeConfirm() {
        return isGetGroupQrCodeConfirm;
    }

    public void setGetGroupQrCodeConfirm(boolean getGroupQrCodeConfirm) {
        isGetGroupQrCodeConfirm = getGroupQrCodeConfirm;
    }

    public boolean isAddMemberQrCodeConfirm() {
        return isAddMemberQrCodeConfirm;
    }

    public void setAddMemberQrCodeConfirm(boolean addMemberQrCodeConfirm) {
        isAddMemberQrCodeConfirm = addMemberQrCodeConfirm;
    }

    public volatile EcloudAppHandlerThread ecloudAppHandlerThread;

    /**
     * Double-checked lazy start: the volatile field and the second null check inside the lock mean
     * at most one thread is created, even when several callers race.
     */
    public EcloudAppHandlerThread getHandlerThread() {
        if (ecloudAppHandlerThread == null) {
            // The lock is the DBLog class object, so it is shared with any other code that
            // synchronizes on DBLog.class.
            synchronized (DBLog.class) {
                if (ecloudAppHandlerThread == null) {
                    // The thread is started before it is published, so callers never receive an
                    // unstarted thread and getLooper can return.
                    EcloudAppHandlerThread thread = new EcloudAppHandlerThread();
                    thread.start();
                    ecloudAppHandlerThread = thread;
                }
            }
        }
        return ecloudAppHandlerThread;
    }

    /**
     * A named HandlerThread wrapper whose handler is created on first use and whose pending work
     * is cleared before it quits.
     */
    public class EcloudAppHandlerThread extends HandlerThread {
        public Handler handler;

        public EcloudAppHandlerThread() {
            super("EcloudAppHandlerThread");
        }

        public void post(Runnable runnable) {
            getHandler().post(runnable);
        }

        /**
         * getLooper blocks until the thread's looper is ready, which is why the thread must
         * already be started; the handler is then reused for later posts.
         */
        public Handler getHandler() {
            if (handler == null) {
                handler = new Handler(this.getLooper());
            }
            return handler;
        }

        /**
         * Pending callbacks and messages are removed before the looper stops, so queued work is
         * dropped rather than run; quitSafely below does the same before its own quit.
         */
        public boolean quit() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }

        public boolean quitSafely() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return super.quitSafely();
        }
    }


}
