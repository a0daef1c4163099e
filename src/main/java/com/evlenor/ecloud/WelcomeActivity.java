/*
 * Runs the splash screen, which can show a cached operator ad before the activity finishes.
 * onCreate starts the communication service and reads the ad JSON saved in preferences; showAd
 * parses it through getListName, applies the expiry and per-day display limits, and either sends
 * message 1 or ends through setWelcomeShown. The main-thread handler steps through states: 1
 * checks the media files on external storage, 3 shows one image or video, 4 builds a swipeable
 * pager, and 2 or 5 clear start flags and finish. A ring animation or a one-second text timer,
 * chosen by the skip mode, calls setWelcomeShown when the interval runs out. A separate timer task
 * can migrate the local database, reporting progress through a second handler, and then calls
 * showAd itself.
 */
package com.evlenor.ecloud;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.component.CountdownDrawable;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.model.MediaDetailModel;
import com.evlenor.ecloud.model.OperateDetailModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.SqliteMigrate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 欢迎界面 Class
 *
 */
public class WelcomeActivity extends Base2Activity implements SqliteMigrate.OnProgressListener {
    /**
     * 听云APP KEY
     */
    public static final String TINGYUN_APP_KEY = "YOUR_TINGYUN_APP_KEY";
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Preferences file named by the package-name string resource; it holds the ad JSON, the
     * display counters and the login fields that WelcomeTask moves out.
     */
    private SharedPreferences settings;
    private ProgressBar pb_sqlite_migrate;
    /**
     * Created in runMessenger before WelcomeTask is scheduled, so onProgress has a handler to post
     * to once migration starts reporting.
     */
    private Handler sqliteMigrateHandler;
    private WelcomeTask welcomeTask;
    private Timer localTimer;

    private ViewPager advPager;

    private ImageView[] imageViews = null;

    private ImageView imageView = null;

    private boolean misScrolled = false;

    /**
     * Holds the index of the page most recently selected in the ad pager.
     */
    private AtomicInteger what = new AtomicInteger(0);

    private boolean isContinue = true;

    //轮播的图片集合
    private List<String> imgListForMore;

    /**
     * Media ids taken from the ad JSON, in order; each id is also the file name looked up in the
     * media folder.
     */
    private List<String> imgListNames;
    private RelativeLayout imgsRelativelayout;

    /**
     * Link URL for each media item, keyed by its position in the media list as a string ("0", "1",
     * ...), not by its id.
     */
    private Map<String, String> linkUrl;


    private ImageView singleImg;
    private TextureVideoView tv_single_video;
    /**
     * Media type keyed by media id string; message 3 treats 0 as an image and any other value as a
     * video.
     */
    private Map<String, Integer> typeMap;


    // 定时器，用于倒计时
    private Timer mTimerSchedule;
    private TextView tv_finsh;
    /**
     * Seconds left on the text countdown; the timer thread decrements it and the UI runnable reads
     * it.
     */
    private int totalTime;

    //lollipop progressbar
    private ImageView iv_finsh;

    private Animator mAnimator;
    private String operateAdString;
    /**
     * Set as a side effect of getListName; stays null when there is no ad JSON or parsing fails
     * before assignment.
     */
    private OperateDetailModel adModel;
    private int intervalTime;
    private CountdownDrawable mCdDrawable;
    /**
     * Set when the user taps skip, so the end of the ring animation does not call setWelcomeShown
     * a second time.
     */
    private boolean isFinish;

    /**
     * Set in onDestroy so the main handler drops any state messages still queued after the
     * activity is gone.
     */
    private boolean mIsFinished = false;
    /**
     * Read by intiFinshView and the animation end listener; both display branches (messages 3 and
     * 4) set it to false.
     */
    private boolean isImgs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        setContentView(R.layout.welcome);
        // Both maps are filled by getListName, so they must exist before showAd runs at the end of
        // onCreate.
        linkUrl = new HashMap<String, String>();
        typeMap = new HashMap<String, Integer>();

        imgListForMore = new ArrayList<String>();

        // Empty default means no ad; showAd then goes straight to setWelcomeShown.
        operateAdString = settings.getString("operateAd", "");
        imgListNames = new ArrayList<String>();
        ECloudApp.activityList.addFirst(this);

        // Views must be bound before intiFinshView attaches its click listeners and before showAd
        // can touch the countdown views.
        initView();
        intiFinshView();

        Intent service = new Intent(getApplicationContext(), CommunicationService.class);
        startService(service);

        // When the app already has a task and this activity is relaunched from the launcher icon,
        // it finishes at once instead of stacking a second splash screen on the existing task.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }


        tingyunInit();

        showAd();


    }

    /**
     * Shows the ad only when JSON exists, parsing set adModel, and the current time in seconds is
     * before the expiry. Exhibition 0 means no daily cap. A positive value caps displays per day.
     * Any other case ends the splash. Example: cap 3 with 2 shows stored today gives 2 < 3, so the
     * ad shows and 3 is stored; on the next launch 3 < 3 fails and the splash ends.
     */
    private void showAd() {
        if (!TextUtils.isEmpty(operateAdString)) {
            imgListNames = getListName(operateAdString);
            if (adModel != null && getTime() < adModel.getExpireTime()) {//未过期
                if (adModel.getExhibition() == 0) {//无限广告
                    initCountdownDrawable();
                    handler.sendEmptyMessage(1);
                } else if (adModel.getExhibition() > 0) {
                    // Each of the three checks below resets the counter to 0: a new day of the
                    // month, a different first media id, or a changed cap.
                    int exhibitionNum = settings.getInt("exhibitionNum", 0);

                    // The day is taken in the GMT+8 zone, so the daily reset happens at midnight
                    // of that zone rather than device-local midnight.
                    Time time = new Time("GMT+8");
                    time.setToNow();
                    int day = time.monthDay;
                    if (day != settings.getInt("dayTime", 0)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("dayTime", day);
                        exhibitionNum = 0;
                        editor.putInt("exhibitionNum", exhibitionNum);
                        editor.commit();
                    }

                    // Compares only the first media item's id; changing later items alone does not
                    // reset the counter.
                    if (adModel.getMedias().get(0).getId().intValue() != settings.getInt("mediasId", 0)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("mediasId", adModel.getMedias().get(0).getId().intValue());
                        exhibitionNum = 0;
                        editor.putInt("exhibitionNum", exhibitionNum);
                        editor.commit();
                    }

                    if (adModel.getExhibition() != settings.getInt("exhibition", 0)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("exhibition", adModel.getExhibition());
                        exhibitionNum = 0;
                        editor.putInt("exhibitionNum", exhibitionNum);
                        editor.commit();
                    }


                    // Both values are read back from preferences, which the blocks above have just
                    // committed, so they agree with the local counter.
                    if (settings.getInt("exhibitionNum", 0) < settings.getInt("exhibition", 0)) {
                        exhibitionNum++;
                        initCountdownDrawable();
                        // The increment is committed before the ad is shown, so a show that is
                        // interrupted still counts toward the daily cap.
                        settings.edit().putInt("exhibitionNum", exhibitionNum).commit();
                        handler.sendEmptyMessage(1);
                    } else {
                        setWelcomeShown();
                    }
                } else {
                    setWelcomeShown();
                }
            } else {
                setWelcomeShown();
            }
        } else {
            setWelcomeShown();
        }
    }


    /**
     * Returns whole seconds since the epoch; showAd compares this against the model's expiry, so
     * that value is read as seconds.
     */
    public long getTime() {
        long version = System.currentTimeMillis() / 1000L;
        return version;

    }

    private void tingyunInit() {
    }

    /**
     * 直接显示视频
     */
    private void singleVideoShow(String dtaPath) {
        // Sets the source first, then starts looped playback only if the view is not already
        // playing, which avoids restarting a running video.
        tv_single_video.setDataSource(dtaPath);
        if (tv_single_video != null && !tv_single_video.isPlaying()) {
            tv_single_video.play();
            tv_single_video.setLooping(true);
        }
    }

    /**
     * Resets the boot flag and clears the invalid-user marker, then either shows a no-network
     * dialog that finishes the activity, or schedules WelcomeTask 50 ms later on a background
     * timer thread.
     */
    private void runMessenger() {
        boolean isstart = settings.getBoolean("started", false);
        settings.edit().putBoolean("sysboot", false).commit();
        settings.edit().remove("invaliduser").commit();
        String networktype = NetworkUtil.isNetworkAvailable();
        if (networktype.equals("none")) {
            // 设备未联网
            showMessage(getResources().getString(R.string.no_internet_hint));
        } else {
            // 显示进度条, 对数据库进行加密操作
            localTimer = new Timer();
            welcomeTask = new WelcomeTask();
            // 创建进度条更新handler
            sqliteMigrateHandler = new SqliteMigrateHandler();
            localTimer.schedule(welcomeTask, 50L);
        }
    }

    @Override
    public void onProgress(int currentStep, int totalStep) {
        Message message = sqliteMigrateHandler.obtainMessage();
        message.arg1 = currentStep;
        message.what = 1;
        sqliteMigrateHandler.sendMessage(message);
    }


    /**
     * Dialog creation is posted to the UI thread so it may be called from any thread; tapping OK
     * dismisses the dialog and finishes the activity.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertBuilder;
                alertBuilder = new AlertDialog.Builder(WelcomeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alertBuilder.setTitle(getResources().getString(R.string.hint));
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Showing can throw if the activity window is already gone; the exception is
                // dropped and no dialog appears.
                try {
                    alertBuilder.show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the app's shared activity list that onCreate added it to.
        ECloudApp.activityList.remove(this);
        localTimer = null;
        welcomeTask = null;
        // Marks the activity finished so queued messages in the main handler return early instead
        // of touching views.
        mIsFinished = true;
        if (tv_single_video != null && !tv_single_video.isPlaying()) {
            tv_single_video.stop();
        }
    }

    /**
     * 进度条更新任务类，根据参数更新进度条
     */
    private class SqliteMigrateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                pb_sqlite_migrate.setProgress(msg.arg1);
                // Step value 100 counts as done and hides the bar; any other value keeps it
                // visible.
                if (msg.arg1 == 100) {
                    pb_sqlite_migrate.setVisibility(View.GONE);
                } else {
                    pb_sqlite_migrate.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 必要时加密迁移数据库，然后显示广告
     */
    private final class WelcomeTask extends TimerTask {
        @Override
        public void run() {
            // 读取android用户偏好保存的数据加密标志位
            boolean isencrypt = settings.getBoolean("isencrypt", false);
            // 读取android用户偏好保存的数据库复制标志位
            int databaseCopyed = settings.getInt("databasecopyed", 0);
            // 如果数据未加密，且已经正确地复制了数据库，则进行数据库加密
            File tempFile = getDatabasePath("csair_ecloud.db");
            // Migration runs only when the database file exists, is not yet marked encrypted, and
            // the copy flag equals 1; in every case showAd runs afterward.
            if (tempFile.exists()) {
                if ((isencrypt == false) && (databaseCopyed == 1)) {
                    SqliteMigrate sqliteMigrate = new SqliteMigrate(WelcomeActivity.this);
                    sqliteMigrate.migrate(WelcomeActivity.this);
                    // The encrypted flag is committed right after migrate returns, so the
                    // migration is not attempted again on a later launch.
                    settings.edit().putBoolean("isencrypt", true).commit();
                    String username = settings.getString("loginname", "");
                    String password = settings.getString("password", "");
                    String usercode = settings.getString("usercode", "");
                    int companyid = settings.getInt("companyid", 0);
                    boolean saveFlag = settings.getBoolean("savepwd", false);
                    int userid = settings.getInt("userid", 0);
                    // 保存用户信息，并删除用户偏好中的用户信息
                    settings.edit().remove("loginname").commit();
                    settings.edit().remove("password").commit();
                    settings.edit().remove("savepwd").commit();
                    settings.edit().remove("usercode").commit();
                    settings.edit().remove("companyid").commit();
                    LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
                    loginInfo.setUserid(userid);
                    loginInfo.setLoginName(username);
                    loginInfo.setLoginPassword(password);
                    loginInfo.setSaveFlag(saveFlag ? 1 : 0);
                    loginInfo.setUsercode(usercode);
                    loginInfo.setCompanyid(companyid);
                }
            }
            showAd();
        }
    }


    /**
     * 设置欢迎图片完成后的界面显示
     */
    private void setWelcomeShown() {
        // Stops the text countdown first so its timer thread cannot call this method again after
        // the activity starts to finish.
        if (mTimerSchedule != null) {
            mTimerSchedule.cancel();
            mTimerSchedule = null;
        }
        // 欢迎图后的结束显示状态2
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * 欢迎页各阶段的消息处理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (mIsFinished) {
                return;
            }
            boolean ifstart = false;
            if (ifstart) {
                finish();
            } else {
                // State 1: with several media ids, message 4 is sent only if a file exists for
                // each one; with one id, message 3 carries that file's path; no ids, a missing
                // file or any exception ends the splash.
                if (msg.what == 1) {
                    Log.i(TAG, "welcome" + msg.what);
                    try {
                        if (TextUtils.isEmpty(operateAdString)) {
                            setWelcomeShown();
                        } else {
                            if (imgListNames.size() > 1) {
                                int num = 0;
                                for (String id : imgListNames) {
                                    File f = new File("/sdcard/WX_SUNAC/" + id);
                                    if (f.exists()) {
                                        num++;
                                    }
                                }
                                if (num == imgListNames.size()) {
                                    // Re-parses the JSON to build the list the pager loads; it
                                    // also rewrites adModel and the two maps with the same
                                    // entries.
                                    imgListForMore = getListName(operateAdString);
                                    Message nextMsg = new Message();
                                    nextMsg.what = 4;
                                    handler.sendMessage(nextMsg);
                                } else if (num != imgListNames.size()) {
                                    setWelcomeShown();
                                }
                            } else if (imgListNames.size() == 1) {
                                String id = imgListNames.get(0);
                                File f = new File("/sdcard/WX_SUNAC/" + id);
                                if (f.exists()) {
                                    Message nextMsg = new Message();
                                    nextMsg.obj = f.getPath();
                                    nextMsg.what = 3;
                                    handler.sendMessage(nextMsg);
                                } else {
                                    setWelcomeShown();
                                }
                            } else {
                                setWelcomeShown();
                            }
                        }
                    } catch (Exception e) {
                        setWelcomeShown();
                    }

                } else if (msg.what == 2) {
                    boolean isstart = settings.getBoolean("started", false);
                    settings.edit().putBoolean("sysboot", false).commit();
                    settings.edit().remove("invaliduser").commit();
                    finish();
                } else if (msg.what == 5) {
                    boolean isstart = settings.getBoolean("started", false);
                    settings.edit().putBoolean("sysboot", false).commit();
                    settings.edit().remove("invaliduser").commit();
                    finish();
                } else if (msg.what == 3) {

                    isImgs = false;
                    imgsRelativelayout.setVisibility(View.GONE);
                    String FilePath = msg.obj.toString();
                    File targetFile = new File(FilePath);

                    // The file name is the media id, so it is the key into typeMap; a type of 0
                    // shows the image, anything else plays the video.
                    int type = 0;
                    if (targetFile.exists()) {
                        type = typeMap.get(targetFile.getName());
                    }
                    if (type == 0) {
                        singleImg.setVisibility(View.VISIBLE);
                        tv_single_video.setVisibility(View.GONE);
                        // Loads the file with disk caching off, so a replaced ad file with the
                        // same id is read fresh.
                        Glide.with(WelcomeActivity.this).load(FilePath).diskCacheStrategy(DiskCacheStrategy.NONE).into(singleImg);
                        singleImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A single image uses the link stored for position "0", and a tap
                                // does nothing when that link is empty.
                                if (!TextUtils.isEmpty(linkUrl.get(String.valueOf(0)))) {
                                    Message nextMsg = new Message();
                                    nextMsg.what = 5;
                                    nextMsg.obj = linkUrl.get(String.valueOf(0));
                                    handler.sendMessage(nextMsg);
                                }
                            }
                        });
                    } else {
                        singleImg.setVisibility(View.GONE);
                        tv_single_video.setVisibility(View.VISIBLE);
                        singleVideoShow(FilePath);
                    }
                    // Starts the countdown only after the media is on screen, so the full interval
                    // counts from display.
                    timerShow();
                } else if (msg.what == 4) {
                    // State 4: builds the pager, shows the pager container and hides the single
                    // image and video views.
                    initViewPager();
                    isImgs = false;
                    imgsRelativelayout.setVisibility(View.VISIBLE);
                    singleImg.setVisibility(View.GONE);
                    tv_single_video.setVisibility(View.GONE);
                    timerShow();
                }
            }
        }
    };

    /**
     * Binds every view the splash uses; initCountdownDrawable, timerShow and the message states
     * all depend on these fields.
     */
    private void initView() {
        singleImg = (ImageView) findViewById(R.id.single_img);
        imgsRelativelayout = (RelativeLayout) findViewById(R.id.imgs);
        iv_finsh = (ImageView) findViewById(R.id.finsh_iv);
        tv_finsh = (TextView) findViewById(R.id.finsh_tv);
        advPager = (ViewPager) findViewById(R.id.adv_pager);
        tv_single_video = (TextureVideoView) findViewById(R.id.single_video_tv);
        pb_sqlite_migrate = (ProgressBar) findViewById(R.id.sqlite_migrate_pb);
    }

    private void intiFinshView() {
        // Runs in onCreate while isImgs still has its default false, so both listeners are always
        // attached there.
        if (!isImgs) {
            iv_finsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ring icon ends the splash only when the model's skip flag is 1; it reads
                    // adModel when tapped, not when attached.
                    if (adModel.getHasSkip() == 1) {
                        isFinish = true;
                        setWelcomeShown();
                    }
                }
            });
            // 跳过按钮
            tv_finsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isFinish = true;
                    setWelcomeShown();
                }
            });
        }

    }

    /**
     * 初始化倒计时CountdownDrawable
     */
    private void initCountdownDrawable() {
        try {
            if (adModel.getHasSkip() == 0) {
                mCdDrawable = new CountdownDrawable(getResources().getDimensionPixelSize(R.dimen.drawable_ring_size),
                        getResources().getColor(R.color.holo_green_light),
                        getResources().getColor(R.color.brightly_grey),
                        getResources().getColor(R.color.dark_grey), adModel.getIntervalTime(), getResources().getColor(R.color.white));
                iv_finsh.setImageDrawable(mCdDrawable);
            } else if (adModel.getHasSkip() == 1) {
                tv_finsh.setText("跳过 " + adModel.getIntervalTime().intValue());
            }
        } catch (Exception e) {

        }

    }

    /**
     * 获取图片资源
     */
    private List<String> getListName(String operateAdString) {
        List<String> ids = new ArrayList<String>();
        try {
            Gson gson = new Gson();
            adModel = gson.fromJson(operateAdString, OperateDetailModel.class);
            List<MediaDetailModel> medias = adModel.getMedias();
            for (int i = 0; i < medias.size(); i++) {
                MediaDetailModel url = medias.get(i);
                ids.add(String.valueOf(url.getId()));
                linkUrl.put(String.valueOf(i), url.getUrl());
                typeMap.put(String.valueOf(url.getId()), url.getType());
            }
            return ids;
        } catch (Exception e) {
            return ids;
        }
    }


    /**
     * 创建倒计时动画
     */
    private Animator prepareAnimator() {
        // Both animators last the interval in seconds times 1000 ms and run together. Example: a 5
        // s interval makes the ring go from 1 to 0 while the number counts 5 down to 0 over 5000
        // ms.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(mCdDrawable, "progress", 1, 0);
        progressAnimator.setDuration(adModel.getIntervalTime() * 1000L);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The animation ending calls setWelcomeShown only if the user has not already
                // skipped and isImgs is false.
                if (!isFinish && !isImgs) {
                    setWelcomeShown();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        ObjectAnimator showNumberAnimator = ObjectAnimator.ofInt(mCdDrawable, "showNumber", adModel.getIntervalTime(), 0);
        showNumberAnimator.setDuration(adModel.getIntervalTime() * 1000L);
        showNumberAnimator.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(progressAnimator, showNumberAnimator);

        return animatorSet;
    }


    /**
     * 轮播图显示
     */

    private void initViewPager() {
        // Each media id becomes a full-size image decoded from the media folder, plus one
        // indicator dot of 30 by 30 px; the first dot starts with the page_indicator drawable and
        // the rest with page_indicator_focused.
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

        // 将图片装载到数组中
        List<View> advPics = new ArrayList<View>();
        for (String picName : imgListForMore) {

            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            File f = new File("/sdcard/WX_SUNAC/" + picName);
            Bitmap bitmap = BitmapFactory.decodeFile(f.toString());

            iv.setImageBitmap(bitmap);

            advPics.add(iv);
        }

        // 将点点加入到ViewGroup中
        imageViews = new ImageView[advPics.size()];
        for (int i = 0; i < advPics.size(); i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            imageView.setPadding(10, 10, 10, 10);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            }
            group.addView(imageViews[i]);
        }

        // 设置适配器,并monitor page监听;
        advPager.setAdapter(new AdvAdapter(advPics));
        advPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Touch down or move sets isContinue to false, and any other action sets it back to true;
        // returning false leaves the touch for the pager to handle.
        advPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;

                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }


    // 指引页面适配器
    private final class AdvAdapter extends PagerAdapter {
        /**
         * Holds the prebuilt page views; each position maps to the view at the same index for the
         * whole adapter lifetime.
         */
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {

            // A tap sends state 5 only when a link exists for this position, using the same index
            // keys that getListName wrote.
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(linkUrl.get(String.valueOf(position)))) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = linkUrl.get(String.valueOf(String.valueOf(position)));
                        handler.sendMessage(msg);
                    }
                }
            });
            ((ViewPager) container).addView(views.get(position), 0);

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    // 指引页面更改事件监听器
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * DRAGGING clears misScrolled and SETTLING sets it. When IDLE arrives on the last page
         * straight after a drag with no settle, meaning the page did not change, and there are at
         * least two pages, the splash ends. IDLE then sets misScrolled so a later idle does not
         * end it again.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    misScrolled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    misScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // 在最后一页且未发生页面切换时，结束欢迎页
                    if (imageViews.length > 1 && advPager.getCurrentItem() == (advPager.getAdapter().getCount() - 1) && !misScrolled) {
                        setWelcomeShown();
                    }
                    misScrolled = true;
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Records the selected index, then gives the selected dot the page_indicator drawable
            // and every other dot page_indicator_focused.
            what.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.page_indicator);

                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator_focused);
                }
            }

        }
    }

    @Override
    protected void onStart() {
        // Resumes looped playback when the activity becomes visible again.
        if (tv_single_video != null && !tv_single_video.isPlaying()) {
            tv_single_video.play();
            tv_single_video.setLooping(true);
        }

        super.onStart();
    }

    @Override
    protected void onPause() {
        // Pauses only a playing video; onStart resumes it when the activity returns.
        if (tv_single_video != null && tv_single_video.isPlaying()) {
            tv_single_video.pause();
        }

        super.onPause();
    }

    /**
     * 初始化文字倒计时
     */
    private void prepareTimer() {
        // Starts from the full interval; the first tick after one second shows interval minus 1.
        // Example: interval 5 shows 4, 3, 2, 1, and at the fifth tick totalTime reaches 0, the
        // timer is cancelled and the splash ends.
        totalTime = adModel.getIntervalTime();
        mTimerSchedule = new Timer();
        // 设置一个每隔一秒钟执行一次的timer
        mTimerSchedule.schedule(new TimerTask() {

            @Override
            public void run() {
                // Decremented on the timer thread before the UI runnable reads it, so each
                // runnable sees the latest count.
                totalTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (totalTime > 0) {
                            tv_finsh.setText("跳过 " + totalTime);
                        } else {
                            if (mTimerSchedule != null) {
                                mTimerSchedule.cancel();
                                mTimerSchedule = null;
                            }
                            setWelcomeShown();
                            Log.e(TAG, "run finish;   ");
                        }
                    }
                });

            }
        }, 1000L, 1000L);
    }

    /**
     * Skip flag 0 shows the ring icon with its animation; any other value uses the one-second text
     * timer. Both paths read adModel, so a model must be parsed before this runs.
     */
    private void timerShow() {
        if (adModel.getHasSkip() == 0) {
            mAnimator = prepareAnimator();
            iv_finsh.setVisibility(View.VISIBLE);
            tv_finsh.setVisibility(View.GONE);
            mAnimator.start();
        } else {
            prepareTimer();
            iv_finsh.setVisibility(View.GONE);
            tv_finsh.setVisibility(View.VISIBLE);
        }
    }


}
