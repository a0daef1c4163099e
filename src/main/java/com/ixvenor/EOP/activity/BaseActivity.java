/*
 * Runs an app's startup sequence, from launch through permission checks, an upgrade check, skin
 * loading and local organisation-database sync, ending in navigation to login, auto-login or the
 * main screen. The path is: onCreate checks storage permissions and posts START_ACTIVITY;
 * getDeviceMessage checks phone-state permission; checkAPKVersion resets sync state when the app
 * or bundled DB version changed; then loadSkin, then gotoLoginAct. gotoLoginAct starts a
 * one-second timer and loadDb, which copies the bundled DB on first run and applies a server
 * delta, or falls back to a full DB download. goToLogin waits for the timer flag and sends
 * GOTO_LOGINVERIFY or GOTO_LOGINACTIVITY through mHandler. State shared across these steps lives
 * in the lastSyncTime preference and field, loadFinish, timer and mHandler's message queue.
 */
package com.ixvenor.EOP.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.broadcast.DownloadOrgReceiver;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.SkinManager;
import com.briroza.platform.framework.manager.UpgradeManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.manager.EOPManager;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.sunac.EOP.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity {
    /**
     * When true, goToLogin always sends GOTO_LOGINACTIVITY instead of trying auto-login, and an
     * out-of-range delta error removes queued login messages; it is public so subclasses can set
     * it.
     */
    public boolean isShowTour = false;
    public int delayTime = 50;
    /**
     * shortcut and pushMessage are read from the launch intent in onCreate and passed on as extras
     * to LoginActivity, MainActivity and the agreement page; a non-empty webLinkUrl also opens a
     * WebViewActivity on top of the next screen.
     */
    public String shortcut, pushMessage,webLinkUrl;

    /** 获取设备信息 */
    private static final int START_ACTIVITY = 1;
    /** 跳转到登录页面 */
    protected static final int GOTO_LOGINACTIVITY = 5;
    /** 自动登录校验 */
    protected static final int GOTO_LOGINVERIFY = 6;
    /** 下载DB */
    private static final int GOTO_DOWNLOAD_DB = 7;

    /**
     * A zero delay still queues messages and runnables behind whatever the main looper is already
     * handling, rather than running them inline.
     */
    private static final int DELAYED_TIME = 0;
    /**
     * Registered in onCreate only after the early-return paths, so onDestroy checks it for null
     * before unregistering.
     */
    private DownloadOrgReceiver receiver;
    protected TelephonyManager mTelephonyManager;
    /**
     * Loading dialog shown during the full DB download; goToLogin, the download error handlers and
     * onDestroy dismiss it.
     */
    private DialogUtils progressDownLoading;
    /**
     * Created during field initialisation on the main thread, so every message below is handled on
     * the UI thread even when sent from network callbacks or the loadDb thread.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Sent once storage permission handling is done, either straight from onCreate or from
            // onRequestPermissionsResult.
            case START_ACTIVITY:
                getDeviceMessage();
                break;
            case GOTO_LOGINACTIVITY:
                // Clears the tour flag and records the current versionCode as originalversion
                // before showing the login screen.
                MFSPHelper.setBoolean("isshowtour", false);
                try {
                    MFSPHelper.setInteger("originalversion", getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Compares the simple class name, ignoring case, so a LoginActivity built on this
                // base never restarts itself.
                if (!"LoginActivity".equalsIgnoreCase(BaseActivity.this.getClass().getSimpleName())) {
                    // Clearing the task makes LoginActivity the only activity left, and the launch
                    // extras go with it so a shortcut or push can still be handled after login.
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("shortcut", shortcut).putExtra("pushMessage", pushMessage).putExtra("webLinkUrl", webLinkUrl));
                    finish();
                }
                break;
            case GOTO_LOGINVERIFY:
                if (!"LoginActivity".equalsIgnoreCase(BaseActivity.this.getClass().getSimpleName())) {

                    // Re-logs in with the saved credentials against the verify URL; loginEOPServer
                    // rejects empty ones with a toast.
                    loginEOPServer(CommConstants.URL_LOGIN_VERIFY, MFSPHelper.getString("username"), MFSPHelper.getString("password"));
                }
                break;
                case GOTO_DOWNLOAD_DB:
                    // Full DB download; DownloadCallback calls goToLogin whether it succeeds or
                    // fails, so startup still moves on.
                    getEopDbDownloadURL(new DownloadCallback());
                    break;
            default:
                break;
            }
        }
    };

    /**
     * Millisecond timestamp of the last applied org sync, mirrored in the lastSyncTime preference;
     * zero or below means the local DB must first be seeded from the bundled asset.
     */
    private long lastSyncTime;
    /**
     * Fires once after one second to set loadFinish; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Written by the timer thread and read by goToLogin's polling, which keeps the splash up for
     * at least about one second.
     */
    private boolean loadFinish = false ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before any early return, because onDestroy dismisses it unconditionally.
        progressDownLoading = DialogUtils.getInstants();
        mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        shortcut = getIntent().getStringExtra("shortcut");
        pushMessage = getIntent().getStringExtra("pushMessage");
        // 点开IM新消息通知（数据exampleapp://chatView）：主界面在运行时交给主界面，通知带来的聊天（chatid、chattype）由主界面打开
        if (getIntent().getData() != null && EOPApplication.hasActivity(MainActivity.activity)) {
            startActivity(new Intent(this, MainActivity.class).putExtras(getIntent())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return;
        }
        // The receiver's afterInitCommon picks the next screen. If the user isCoerce and has not
        // agreed, it opens the agreement web page with the token and user id as query parameters;
        // otherwise it opens MainActivity. It then finishes this activity.
        IntentFilter filter = new IntentFilter("action.orgunition.done");
        receiver = new DownloadOrgReceiver(this, new DownloadOrgReceiver.DownloadOrgCallBack() {
            @Override
            public void afterInitCommon() {
                UserInfo userInfo = CommConstants.loginConfig.getmUserInfo();
                // For example isCoerce true with agreement false leads to WebViewActivity with
                // needTitle set, and isCoerce false always leads to MainActivity.
                if(userInfo.isCoerce()){
                    if(userInfo.getAgreement()){
                        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                        intent.putExtra("shortcut", shortcut);
                        intent.putExtra("pushMessage", pushMessage);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                        intent.putExtra("URL", CommConstants.BASE_URL+"/agreement/#/?token=" + CommConstants.loginConfig.getmUserInfo().getOpenFireToken() + "&id=" + CommConstants.loginConfig.getmUserInfo().getId());
                        intent.putExtra("shortcut", shortcut);
                        intent.putExtra("pushMessage", pushMessage);
                        intent.putExtra("needTitle",true);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    intent.putExtra("shortcut", shortcut);
                    intent.putExtra("pushMessage", pushMessage);
                    startActivity(intent);
                }
                // Started after the main or agreement screen so that the link page ends up on top
                // of it.
                if(StringUtils.notEmpty(webLinkUrl)){
                    Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                    intent.putExtra("URL", webLinkUrl);
                    startActivity(intent);
                }
                finish();
            }
        });
        registerReceiver(receiver, filter);
        // Runtime permissions only apply from API 23; on older devices the storage permissions are
        // granted at install and the check is skipped.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED || hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // onCreate stops here. onRequestPermissionsResult continues the same startup
                // whether or not the user grants the permissions.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                return;
            }
        }
        BaseApplication.initImageLoader(getApplicationContext());
        // Handled through the queue instead of called directly, so getDeviceMessage runs after
        // onCreate returns.
        mHandler.sendEmptyMessage(START_ACTIVITY);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With no recorded sync, copies the bundled eoop.db into SD_DOWNLOAD on a background thread
     * and runs updateEoopDB from that thread. Otherwise updateEoopDB runs directly on the caller's
     * thread, which is the main thread when called from gotoLoginAct.
     */
    public  void loadDb(){
        lastSyncTime = MFSPHelper.getLong("lastSyncTime");
        if(lastSyncTime<=0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream is = getAssets().open("eoop.db");
                    FileOutputStream fos = new FileOutputStream(CommConstants.SD_DOWNLOAD+"eoop.db")) {
                        // Copies in 8 KB chunks; the loop ends when read returns -1 at end of
                        // stream.
                        byte[] buffer = new byte[8192];
                        int count=0;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    // Outside the try, so the delta request is attempted even if the asset copy
                    // failed.
                    updateEoopDB();
            }
            }).start();
        }else {
            updateEoopDB();
        }
    }

    /**
     * Requests the org, user, permission and grade changes since lastSyncTime and applies them to
     * the local DB through UserDao.
     */
    private void updateEoopDB() {
        UserDao dao = UserDao.getInstance(this);
        if(lastSyncTime<=0){
            // On first run, the bundled DB's sync time comes from the first %-separated field of
            // update_time.txt, so "123%v2" gives lastSyncTime 123. The second field is the DB
            // version read by checkAPKVersion.
            try (InputStream is = getAssets().open("update_time.txt")) {
                int lenght = is.available();
                byte[]  buffer = new byte[lenght];
                is.read(buffer);
                String result=new String(buffer,"utf8");
                String[] fields = result.split("%");
                lastSyncTime=Long.parseLong(fields[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Persisting the seed time makes the next launch take loadDb's else branch and skip the
        // asset copy.
        MFSPHelper.setLong("lastSyncTime",lastSyncTime);
        // The server expects the since-time as local GMT+8 wall-clock text in yyyy-MM-dd_HH:mm:ss
        // form, appended straight to the delta URL.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date=new Date(lastSyncTime);
        // A 300-second read and write timeout allows for a large delta archive, which is saved as
        // UpdateOrgList.zip.
        OkHttpUtils.get().addHeader("token", BaseApplication.defaultToken).url(CommConstants.URL_DELTA_ORG_LIST + sdf.format(date)).build().
                readTimeOut(300*1000).writeTimeOut(300*1000).
                execute(new FileCallBack(CommConstants.SD_DOWNLOAD, "UpdateOrgList.zip") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                try {
                    JSONObject jsonResult = new JSONObject(e.getMessage());
                    if (jsonResult.has("code") && "org.outOfDeltaRange".equals(jsonResult.getString("code"))) {
                        // -1 plus deleting the DB returns the device to the no-local-DB state; the
                        // full download that follows stores the server's time on success.
                        MFSPHelper.setLong("lastSyncTime", -1);
                        dao.deleteDb();
                        mHandler.sendEmptyMessage(GOTO_DOWNLOAD_DB);
                        // In tour mode, login messages already queued are removed so they cannot
                        // run before the full download; DownloadCallback's goToLogin queues them
                        // again.
                        if(isShowTour){
                            mHandler.removeMessages(GOTO_LOGINACTIVITY);
                            mHandler.removeMessages(GOTO_LOGINVERIFY);
                        }
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onResponse(File response) {
                try {
                    String filePath = CommConstants.SD_DOWNLOAD + "updateOrgList.txt";
                    ZipUtils.upZipFile(response, filePath);
                    ArrayList<OrganizationTree> orgList = new ArrayList<OrganizationTree>();
                    ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
                    ArrayList<ChatPermissionVO> chatPermissionVOS = new ArrayList<ChatPermissionVO>();
                    ArrayList<GradeLevelVO> gradeLevelVOS = new ArrayList<GradeLevelVO>();
                    String data;
                    long time = lastSyncTime;
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new FileReader(filePath));
                        // The loop starts with the same first line; because its first field
                        // matches none of the record types, it is skipped.
                        data = bufferedReader.readLine();
                        time = Long.parseLong(data);
                        while (data != null) {
                            Log.e("getDeltaOrgUserData", "data:" + data);
                            // A limit of -1 keeps trailing empty fields, so "USER%...%" keeps
                            // every index position; with the default split, "A%%" would give one
                            // field instead of three.
                            String[] datas = data.split("%", -1);
                            if (datas[0].equals("OFFICE")) {
                                OrganizationTree organizationTree = new OrganizationTree();
                                organizationTree.setDeltaFlag(datas[1]);
                                organizationTree.setId(datas[2]);
                                organizationTree.setParentId(datas[3]);
                                organizationTree.setObjname(datas[4]);
                                organizationTree.setOrgCode(datas[5]);
                                organizationTree.setSortCode(datas[6]);
                                organizationTree.setSort(datas[7]);
                                organizationTree.setParentIds(datas[8]);
                                orgList.add(organizationTree);
                            } else if (datas[0].equals("USER")) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setDeltaFlag(datas[1]);
                                userInfo.setId(datas[2]);
                                userInfo.setOrgId(datas[3]);
                                userInfo.setEmpAdname(datas[4]);
                                userInfo.setEmpId(datas[5]);
                                userInfo.setEmpCname(datas[6]);
                                userInfo.setMail(datas[7]);
                                userInfo.setPhone(datas[8]);
                                userInfo.setMphone(datas[9]);
                                userInfo.setActype(datas[10]);
                                userInfo.setAvatar(datas[11]);
                                userInfo.setGender(datas[12]);
                                userInfo.setCityname(datas[13]);
                                userInfo.setFullNameSpell(datas[14]);
                                userInfo.setFirstNameSpell(datas[15]);
                                userInfo.setByzd1(datas[17]);
                                userInfo.setManagerFlag(datas[19]);
                                userInfo.setGrade(datas[20]);
                                userInfo.setSort(Integer.parseInt(datas[21]));
                                userInfo.setHiddenEmail(datas[22]);
                                userInfo.setHiddenPhone(datas[23]);
                                // An empty hire date is stored as 0L rather than failing
                                // Long.parseLong.
                                if (StringUtils.empty(datas[24])) {
                                    userInfo.setHirdate(0L);
                                } else {
                                    userInfo.setHirdate(Long.parseLong(datas[24]));
                                }
                                userInfo.setSecretMobile(datas[25]);
                                userInfo.setImEnable(datas[26]);
                                userInfo.setOtherOfficeIds(datas[27]);
                                userInfo.setOtherPositionNames(datas[28]);
                                userInfo.setHiddenFlag(datas[29]);
                                userInfo.setOtherFullOfficeIds(datas[30]);
                                userInfo.setBackupMobile(datas[31]);
                                userInfo.setBackupTel(datas[32]);
                                userInfo.setSelfRemark(datas[33]);
                                userList.add(userInfo);
                            } else if (datas[0].equals("ChatPermission")) {
                                ChatPermissionVO chatPermissionVO = new ChatPermissionVO();
                                chatPermissionVO.setDeltaFlag(datas[1]);
                                chatPermissionVO.setLoginName(datas[2]);
                                chatPermissionVO.setApprovedLoginNames(datas[3]);
                                chatPermissionVO.setType(datas[4]);
                                chatPermissionVOS.add(chatPermissionVO);
                            } else if (datas[0].equals("GradeLevel")) {
                                GradeLevelVO gradeLevelVO = new GradeLevelVO();
                                gradeLevelVO.setDeltaFlag(datas[1]);
                                gradeLevelVO.setGrade(datas[2]);
                                gradeLevelVO.setGradeLevel(Integer.parseInt(datas[3]));
                                gradeLevelVO.setModule(datas[4]);
                                gradeLevelVOS.add(gradeLevelVO);
                            }
                            data = bufferedReader.readLine();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        time = lastSyncTime;
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // All four lists are applied in one transaction, and the new sync time is
                    // saved only after setTransactionSuccessful, so a failed write leaves the next
                    // request covering the same range.
                    dao.beginTransaction();
                    try {
                        for (OrganizationTree organizationTree : orgList) {
                            dao.updateOrgByFlags(organizationTree);
                        }
                        for (UserInfo userInfo : userList) {
                            dao.updateUserByFlags(userInfo);
                        }
                        for (ChatPermissionVO chatPermissionVO : chatPermissionVOS) {
                            dao.updateChatPermissionByFlags(chatPermissionVO);
                        }
                        for (GradeLevelVO gradeLevelVO : gradeLevelVOS) {
                            dao.updateGradeLevels(gradeLevelVO);
                        }
                        dao.setTransactionSuccessful();
                        MFSPHelper.setLong("lastSyncTime", time);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing table means the local schema is unusable, so the DB file is
                        // deleted.
                        if (e.getMessage().contains("no such table")) {
                            dao.deleteDb();
                        }
                    } finally {
                        dao.endTransaction();
                    }
                    // Whether or not the update applied, startup continues to navigation.
                    goToLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    goToLogin();
                }
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * When a guide page or intro video will be shown, it only dismisses the dialog and leaves
     * navigation to that flow. Otherwise it polls every 50 ms until loadFinish is set, then queues
     * the login decision.
     */
    private void goToLogin() {
        if(isShowGuidePage() || MFSPHelper.getBoolean("show_video", false)){
            progressDownLoading.dismiss();
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadFinish){
                    progressDownLoading.dismiss();
                    // Auto-login verify is used only when this is not the first start, no tour is
                    // shown, the user has not logged out, auto-login is enabled and a password is
                    // saved. Every other case goes to the login screen.
                    if(!MFSPHelper.getBoolean("isFirstStart", true) && !isShowTour) {
                        boolean isLogout = MFSPHelper.getBoolean("isLogout", false);
                        boolean isAutoLogin = MFSPHelper.getBoolean("isAutoLogin", false);
                        String password = MFSPHelper.getString("password");
                        if (!isLogout && isAutoLogin && StringUtils.notEmpty(password)) {
                            // Removing before sending keeps a single pending message when
                            // gotoLoginAct has already queued the same one.
                            mHandler.removeMessages(GOTO_LOGINVERIFY);
                            mHandler.sendEmptyMessageDelayed(GOTO_LOGINVERIFY, DELAYED_TIME);
                        } else {
                            mHandler.removeMessages(GOTO_LOGINACTIVITY);
                            mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, DELAYED_TIME);
                        }
                    }else {
                        mHandler.removeMessages(GOTO_LOGINACTIVITY);
                        mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, DELAYED_TIME);
                    }
                }else if (!isDestroyed()) {
                    // Polls every 50 ms until the one-second timer has set loadFinish; onDestroy
                    // cancels that timer, so polling ends with the screen.
                    mHandler.postDelayed(this,50);
                }
            }
        },50);
    }

    /**
     * Request code for the phone-state permission asked in getDeviceMessage.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Request code for the storage permissions asked in onCreate.
     */
    private final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 124;
    /**
     * Posted by loadSkin's callbacks and by a denied phone-state request. It starts the
     * minimum-splash timer and the DB load, then routes: no saved ip opens InputCodeActivity;
     * otherwise auto-login or the login screen, using the same conditions as goToLogin except the
     * tour flag.
     */
    private Runnable gotoLoginAct = new Runnable() {
        @Override
        public void run() {
            new FileUtils();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        loadFinish= true;
                        timer.cancel();
                    }
                };
                timer = new Timer();
                // The first run comes after 1000 ms and cancels the timer, so the 50 ms period
                // never repeats.
                timer.schedule(timerTask,1000,50);
                loadDb();
            // Same guide and video check as goToLogin; the DB load above has already started
            // either way.
            if(isShowGuidePage() || MFSPHelper.getBoolean("show_video", false)){
                return;
            }
            String ip = MFSPHelper.getString("ip");
            boolean isFirstStart = MFSPHelper.getBoolean("isFirstStart", true);
            if(StringUtils.empty(ip)){
                // Without a saved server ip, login cannot proceed, so the code-entry screen
                // replaces this one.
                startActivity(new Intent(BaseActivity.this, InputCodeActivity.class));
                finish();
            }else if(!isFirstStart){
                boolean isLogout = MFSPHelper.getBoolean("isLogout", false);
                boolean isAutoLogin = MFSPHelper.getBoolean("isAutoLogin", false);
                String password = MFSPHelper.getString("password");
                if(!isLogout && StringUtils.notEmpty(password) && isAutoLogin){
                    mHandler.sendEmptyMessageDelayed(GOTO_LOGINVERIFY, DELAYED_TIME);
                }else{
                    mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, DELAYED_TIME);
                }
            }else{
                mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, DELAYED_TIME);
            }
        }
    };

    /** 获取启动页图片 */
    protected abstract void getSplashPic();

    /**
     * Compares the installed versionCode and the bundled DB version from update_time.txt with the
     * stored values. On any mismatch it resets sync state and deletes the local DB so loadDb seeds
     * it again, then stores the new values and runs the upgrade check. Every path except
     * doUpgrade, including a failure reading the file, continues to loadSkin.
     */
    private void checkAPKVersion() {
        try (InputStream is = getAssets().open("update_time.txt")) {
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            String result = new String(buffer, "utf8");
            String[] fields = result.split("%");
            // A file without a second field throws here and lands in the catch, which still calls
            // loadSkin.
            String dbVersion = fields[1];
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionname = pi.versionName;
            if (MFSPHelper.getInteger("versionCode") != pi.versionCode
                    || !dbVersion.equals(MFSPHelper.getString("dbVersion"))) {
                // -1 makes loadDb copy the bundled DB again on this launch, and IS_DELETE_MAIL_DB
                // signals that the mail DB should be cleared as well.
                MFSPHelper.setLong("lastSyncTime", -1);
                MFSPHelper.setBoolean("is_show_boot_page", true);
                UserDao dao = UserDao.getInstance(this);
                dao.deleteDb();
                CommConstants.IS_DELETE_MAIL_DB=true;
            }
            MFSPHelper.setInteger("versionCode", pi.versionCode);
            MFSPHelper.setString("dbVersion", dbVersion);
            UpgradeManager.checkAPKVersion(this, versionname, new UpgradeManager.Callback() {
                @Override
                public void onError() {
                    loadSkin();
                }

                @Override
                public void onAfter() {
                    loadSkin();
                }

                @Override
                public void onCancel(String versionName) {
                    // Remembers each version the user declined so the upgrade prompt can take it
                    // into account.
                    Set<String> versions = MFSPHelper.getStringSet("version_cancel_upgrade");
                    versions.add(versionName);
                    MFSPHelper.setStringSet("version_cancel_upgrade", versions);
                    loadSkin();
                }

                @Override
                public void doUpgrade(Context context, String downloadUrl, String isForced, UpgradeManager.Callback callback, String versionName) {
                    // Passes the callback on so the download flow can report back to the handlers
                    // above.
                    EOPManager.downloadAPP(context, downloadUrl, isForced, callback, versionName);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            loadSkin();
        }
    }

    /**
     * Loads the splash picture, then the skin. Each skin callback posts gotoLoginAct, and the
     * three error paths first store "default" as skinType when none is saved, so startup never
     * stops on a skin failure.
     */
    private void loadSkin() {
        getSplashPic();
        SkinManager.loadSkin(this, new SkinManager.Callback() {

            @Override
            public void onError() {
                if (MFSPHelper.getString("skinType").isEmpty()) {
                    MFSPHelper.setString("skinType", "default");
                }
                mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);
            }

            @Override
            public void onDownloadError() {
                if (MFSPHelper.getString("skinType").isEmpty()) {
                    MFSPHelper.setString("skinType", "default");
                }
                mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);
            }

            @Override
            public void onUpzipError() {
                if (MFSPHelper.getString("skinType").isEmpty()) {
                    MFSPHelper.setString("skinType", "default");
                }
                mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);
            }

            @Override
            public void toLoadSkin() {
                mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);
            }
        });
    }

    /**
     * 登录EOP服务器
     * 
     * @param name
     *            设置登录用户名
     * @param password
     *            设置登录密码
     */
    protected void loginEOPServer(String url, String name, String password) {
        // CommConstants.isLogin blocks a second login while one is running; it is set before
        // validation and cleared here only when credentials are empty.
        if (!CommConstants.isLogin) {
            CommConstants.isLogin = true;
            // Only the verify URL requires both a name and a password to be non-empty.
            if(CommConstants.URL_LOGIN_VERIFY.equalsIgnoreCase(url)){
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)){
                    ToastUtils.showToast(this,getResources().getString(R.string.username_and_password_can_not_null));
                    CommConstants.isLogin = false;
                    return;
                }
            }
            // The username is saved before the attempt, so it is kept even if the login fails.
            MFSPHelper.setString("username", name);
            LoginTask loginTask = new LoginTask(this, name, password);
            loginTask.loginEOPServer(url);
        }

    }

    @Override
    public void onDestroy() {
        if(null != receiver){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        progressDownLoading.dismiss();
        if(timer!=null){
            timer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BaseApplication.allowPhoneInfo=true;
                    checkAPKVersion();
                } else {
                    Toast.makeText(this, "手机信息权限未开启,请到“权限管理”打开",Toast.LENGTH_SHORT).show();
                    BaseApplication.allowPhoneInfo=false;
                    mHandler.postDelayed(gotoLoginAct, DELAYED_TIME);
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS:
                BaseApplication.initImageLoader(getApplicationContext());
                mHandler.sendEmptyMessage(START_ACTIVITY);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Asks for phone-state permission on API 23 and up; if it is missing,
     * onRequestPermissionsResult takes over. Otherwise it marks phone info as allowed and starts
     * the version check.
     */
    public void getDeviceMessage() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ Manifest.permission.READ_PHONE_STATE }, REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
        BaseApplication.allowPhoneInfo=true;
        checkAPKVersion();
    }

    private interface Callback{
        void onDownloadError();
        void onAfterUpzip();
    }
    /**
     * Both outcomes continue to goToLogin, so a failed full download still leads to login.
     */
    private class DownloadCallback implements Callback{

        @Override
        public void onDownloadError() {
            goToLogin();
        }

        @Override
        public void onAfterUpzip() {
            goToLogin();
        }
    }

    private void getEopDbDownloadURL(final Callback callback){
        progressDownLoading.showLoadingDialog(this, "", false);
        progressDownLoading.getLoadingDialog().setCancelable(false);
        OkHttpUtils.getWithToken().url(CommConstants.URL_FULL_ORG_LIST)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                progressDownLoading.dismiss();
                ToastUtils.showToast(BaseActivity.this,getString(R.string.downloading_file_fail));
                callback.onDownloadError();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonResult = new JSONObject(response);
                long orgTime = jsonResult.getLong("lastSyncTime");
                String downloadUrl = jsonResult.getString("fullOrgFilePath");
                toDownloadEopDB(downloadUrl, orgTime,callback);
            }
        });

    }
    /**
     * Downloads eoop.db.zip into SD_DOWNLOAD and extracts it there with unzip-with-password. The
     * server's sync time is stored only after extraction succeeds, so a failure leaves
     * lastSyncTime at -1 for the next launch.
     */
    private void toDownloadEopDB(String downloadUrl, final long orgTime, final Callback callback){

        HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                progressDownLoading.dismiss();
                ToastUtils.showToast(BaseActivity.this,getString(R.string.downloading_file_fail));
                callback.onDownloadError();
            }

            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onResponse(File response) throws JSONException {
                try {
                    ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
                    MFSPHelper.setLong("lastSyncTime", orgTime);
                    callback.onAfterUpzip();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                } catch (ZipException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                }
            }

            @Override
            public void onAfter() {
            }
        });
    }

    /**
     * Subclasses return true when a guide page will be shown; goToLogin and gotoLoginAct then stop
     * before any login navigation.
     */
    protected abstract boolean isShowGuidePage();
}
