/*
 * Drives the app's splash screen, from launch to the login flow. On create it fetches a hot-fix
 * config, decides whether to show the three-page guide, and inflates the guide pages. It also
 * registers a receiver for login results and publishes four launcher shortcuts. getSplashPic
 * fetches a splash ad: a cached video or image is shown, and otherwise the file is downloaded for
 * a later launch while navigation goes ahead at once. completeVideo schedules completeRunnable,
 * optionally with a per-second countdown on the skip button. completeRunnable then shows the guide
 * or sends a login message to mHandler, and "show_video" in MFSPHelper tells that path whether an
 * ad is still pending.
 */
package com.ixvenor.EOP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.view.pageIndicator.MyPageIndicator;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.sunac.EOP.R;
import com.taobao.sophix.SophixManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity {
    /**
     * One button serves both as the guide's skip control and as the ad countdown display, so each
     * path resets its text and click listener.
     */
    private Button skip_btn;
    private VideoView vv_splash;
    private GifImageView frame;

    /**
     * Whole seconds left in the ad countdown; the Timer thread decrements it and the UI thread
     * reads it inside posted runnables.
     */
    int countDown;
    /**
     * Only the most recently created countdown timer is held here, and onDestroy cancels it.
     */
    private Timer timer;

    /**
     * imageIds1 and imageIds2 are parallel lists: entry i gives the two images of guide page i,
     * and the adapter indexes both by page position.
     */
    private List<Integer> imageIds1 = new ArrayList<>();
    private List<Integer> imageIds2 = new ArrayList<>();
    private ViewPager viewPager;
    private MyPageIndicator mIndicator;
    /**
     * One inflated page view per imageIds1 entry, built in goNext and shared with
     * FrameViewsAdapter.
     */
    private List<View> mListViews= new ArrayList<>();

    /**
     * Stays null when onCreate finishes early because a main screen exists, which is why onDestroy
     * checks it.
     */
    private LoginReceiver loginReceiver;

    // 闪屏结束后：不显示引导页时，根据是否自动登录发送对应消息
    private Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag first matters because isShowGuidePage only builds the guide when
            // "show_video" is false.
            MFSPHelper.setBoolean("show_video", false);
            // When the guide is shown, navigation waits for the user to leave it through
            // skipSplash.
            if (isShowGuidePage()) {
                return;
            }
            // The key defaults to true, so a device with no saved value counts as a first start
            // and goes to the login page.
            if (MFSPHelper.getBoolean("isFirstStart", true)) {
                mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, 0);
                return;
            }
            boolean autoLogin = MFSPHelper.getBoolean("isAutoLogin", false);
            String password = MFSPHelper.getString("password");
            // Both conditions are needed: for example, auto-login enabled with no saved password
            // still goes to the login page.
            if (StringUtils.notEmpty(password) && autoLogin) {
                mHandler.sendEmptyMessageDelayed(GOTO_LOGINVERIFY, 0);
            } else {
                mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the main screen is already open, the splash closes before registering the receiver or
        // touching any views.
        if (EOPApplication.hasActivity(MainActivity.activity)) {
            finish();
            return;
        }
        CommConstants.isLogin = false;
        // goNext may finish this activity when it was brought to front, but onCreate still
        // continues to register the receiver and shortcuts.
        goNext();

        IntentFilter loginFilter = new IntentFilter("action.login.done");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, loginFilter);

        //动态添加快捷方式
        //Android 7.1及以上才处理
        //获取ShortcutManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // Returning here only skips shortcut setup, since nothing else follows in onCreate.
            if(shortcutManager == null)
                return;
            ArrayList<ShortcutInfo> infos = new ArrayList<>();

            // The loop reads the keys, the label array from resources and the icons by the same
            // index, so the label array needs at least four items.
            String[] shortcut_str = new String[]{"BPM", "Email", "SAP外勤", "qingjia"};
            String[] shortcut_item = getResources().getStringArray(R.array.shortcut_item);
            int[] shortcut_icon = new int[]{R.drawable.icon_shortcut_1, R.drawable.icon_shortcut_2, R.drawable.icon_shortcut_3, R.drawable.icon_shortcut_4};
            //循环创建快捷方式
            for (int i = 0; i < shortcut_str.length; i++) {
                //跳转到ShortcutActivity处理该快捷方式
                Intent intent = new Intent(this, ShortcutActivity.class);
                intent.setAction(Intent.ACTION_VIEW);//action必须设置，不然报错
                // ShortcutActivity receives this key to tell which shortcut was tapped.
                intent.putExtra("shortcut", shortcut_str[i]);
                //创建shortcut
                ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "id" + i)
                        .setShortLabel(shortcut_item[i])
                        .setLongLabel(shortcut_item[i])
                        .setIcon(Icon.createWithResource(this, shortcut_icon[i]))
                        .setIntent(intent)
                        .build();
                // Ids run "id0" to "id3"; setDynamicShortcuts replaces the whole dynamic set, so
                // repeated launches do not add duplicates.
                infos.add(shortcut);
            }
            //将快捷方式添加到ShortcutManager里面去
            shortcutManager.setDynamicShortcuts(infos);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected boolean isShowGuidePage() {
        // The guide is built only when the tour is due and no splash ad is pending; the method
        // returns isShowTour whether or not it built the pages.
        if (isShowTour && !MFSPHelper.getBoolean("show_video", false)) {
            FrameViewsAdapter topNewsAdapter = new FrameViewsAdapter(mListViews);
            viewPager.setAdapter(topNewsAdapter);
            mIndicator.setViewPager(viewPager);

            // The skip button starts hidden on the first page; onPageSelected shows it on every
            // page but the last, which has its own enter button.
            skip_btn.setVisibility(View.GONE);
            skip_btn.setText(getString(R.string.splash_skip));
            skip_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipSplash();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // With three pages, only position 2 hides the skip button.
                    if (position == mListViews.size() - 1){
                        skip_btn.setVisibility(View.GONE);
                    }else{
                        skip_btn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return isShowTour;
    }

    /**
     * Serves the pre-inflated page views, so pages are never re-inflated. Each view is added to
     * the container when shown and removed when destroyed, and the view itself serves as the page
     * key.
     */
    class FrameViewsAdapter extends PagerAdapter {
        private List<View> mListViews;

        FrameViewsAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the same view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is inserted at child index 0; its images are set again each time the page
            // is instantiated.
            container.addView(mListViews.get(position), 0);
            View view = mListViews.get(position);
            ImageView imageView1 = (ImageView) view.findViewById(R.id.view_pager_img1);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.view_pager_img2);
            Button button = (Button) view.findViewById(R.id.view_pager_btn);
            imageView1.setImageResource(imageIds1.get(position));
            imageView2.setImageResource(imageIds2.get(position));
            RelativeLayout welcome1_body = (RelativeLayout) view.findViewById(R.id.welcome1_body);
            // Only the last page gets click handling, and both its button and its whole body leave
            // the guide.
            if(position == mListViews.size() - 1){
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipSplash();
                    }
                });

                welcome1_body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipSplash();
                    }
                });
            }

            return mListViews.get(position);
        }
    }

    /**
     * After a 50 ms delay, a missing saved server ip sends the user to code entry and closes the
     * splash. Otherwise the login page opens regardless of the auto-login setting.
     */
    private void skipSplash() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String ip = MFSPHelper.getString("ip");
                if (StringUtils.empty(ip)) {
                    Intent intent = new Intent(SplashActivity.this, InputCodeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    mHandler.sendEmptyMessageDelayed(GOTO_LOGINACTIVITY, 0);
                }
            }
        }, 50);

    }

    /**
     * Unregistering and cancelling here stops later login broadcasts and timer ticks from reaching
     * a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (timer != null)
            timer.cancel();

    }

    /**
     * The hot-fix request is asynchronous, so the layout setup below runs before its response
     * arrives.
     */
    private void goNext() {
        //获取热修复配置
        String url = CommConstants.HTTP_API_URL + "/download/hotFix.json";
        HttpManager.getJson(url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // A body that is not valid JSON throws a JSONException out of onResponse rather
                // than into the catch below.
                JSONObject json = new JSONObject(response);
                JSONObject android = json.optJSONObject("android");

                //版本一致时加载补丁
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String curVersion = info.versionName;
                    // A patch is queried only when the server's version equals the installed
                    // versionName and hotFixVersion equals the stored "handlePathVersion". Any
                    // exception in these checks, including a missing "android" object, is caught
                    // and printed.
                    if (android.optString("version").equals(curVersion)) {
                        if (android.optString("hotFixVersion").equals(MFSPHelper.getString("handlePathVersion"))) {
                            SophixManager.getInstance().queryAndLoadNewPatch();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 被带到前台时
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

            // finish自身，应用未运行时重启应用
            this.finish();
            // The early return skips setContentView, so this instance never builds its views.
            if (!CommConstants.IS_RUNNING) {
                EOPApplication.restartApp(getApplicationContext());
            }
            return;
        } else {
            // Marks a normal launch so later brought-to-front instances know the app is running.
            CommConstants.IS_RUNNING = true;
        }

        // 读取SP信息
        isShowTour = MFSPHelper.getBoolean("isshowtour", true);
        if (!isShowTour) {
            // 获取versionCode
            try {
                int index = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
                int originalversion = MFSPHelper.getInteger("originalversion");

                // An upgrade reopens the tour, for example installed versionCode 12 against a
                // stored originalversion of 11.
                if (index > originalversion) {
                    isShowTour = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_splash);

        EOPApplication application = (EOPApplication) BaseApplication.getInstance();
        application.getPhoneInfo();

        skip_btn = (Button) findViewById(R.id.skip_btn);


        vv_splash = (VideoView) findViewById(R.id.vv_splash);
        // When an ad video ends, navigation proceeds immediately.
        vv_splash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo(0);

            }
        });

        frame = (GifImageView) findViewById(R.id.splash_frame);

        imageIds1.add(R.drawable.frame_1_1);
        imageIds1.add(R.drawable.frame_2_1);
        imageIds1.add(R.drawable.frame_3_1);

        imageIds2.add(R.drawable.frame_1_2);
        imageIds2.add(R.drawable.frame_2_2);
        imageIds2.add(R.drawable.frame_3_2);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (MyPageIndicator) findViewById(R.id.indicator);


        // One page per imageIds1 entry gives three guide pages; they are inflated without a parent
        // because the adapter attaches them later.
        for (int i = 0; i < imageIds1.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_welcome_viewpager_item, null);
            mListViews.add(view);
        }

        // 未设置时存储默认皮肤类型
        if ("".equals(MFSPHelper.getString("skinType"))) {
            MFSPHelper.setString("skinType", "default");
        }
    }

    private void completeVideo(long countDownTime) {
        // Removing before reposting means the latest call sets the deadline, so completeVideo(0)
        // cuts short a running countdown.
        mHandler.removeCallbacks(completeRunnable);
        mHandler.postDelayed(completeRunnable, countDownTime);

        // The cast applies before the division: 5000 ms gives countDown 5, while 0 skips the
        // countdown entirely.
        countDown = (int) countDownTime / 1000;
        if (countDown > 0) {
            skip_btn.setVisibility(View.VISIBLE);
            skip_btn.setText(String.format(getString(R.string.count_down), countDown));
            skip_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    completeVideo(0);
                }
            });
            timer = new Timer();
            // The first tick comes after one second. With 5 the button reads 4, 3, 2, 1, 0, then
            // shows the skip text at -1 and the timer cancels itself.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countDown--;
                    if (countDown >= 0) {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skip_btn.setText(String.format(getString(R.string.count_down), countDown));
                            }
                        });
                    } else {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skip_btn.setText(getString(R.string.splash_skip));
                            }
                        });

                        timer.cancel();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * 获取闪屏广告
     */
    @Override
    protected void getSplashPic() {
        // Reset before the request so a failed or empty response leaves the guide path open.
        MFSPHelper.setBoolean("show_video", false);
        OkHttpUtils.get().url(CommConstants.URL_LOADING_MSG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.v("getSplashPic", response);
                com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(response);// 将字符串转换成json对象
                boolean ok = jsonObj.getBoolean("ok");
                if (ok) {
                    com.alibaba.fastjson.JSONObject receiveMsg = jsonObj.getJSONObject("objValue");
                    if (receiveMsg == null)
                        return;

                    // 防止当onResponse时activity已经destroyed
                    if (isDestroyed())
                        return;

                    String pic = receiveMsg.getString("loadingUrl");
                    if (StringUtils.notEmpty(pic)) {
                        //有图片
                        MFSPHelper.setBoolean("show_video", true);
                        mHandler.removeMessages(GOTO_LOGINACTIVITY);
                        mHandler.removeMessages(GOTO_LOGINVERIFY);

                        String end = receiveMsg.getString("loadingType");//类型（MP4，JPG...）
                        String link = receiveMsg.getString("linkUrl");
                        // Display time in seconds, used only for images; it reads 0 when absent,
                        // which makes the image finish immediately.
                        int length = receiveMsg.getIntValue("length");//展示时长

                        if ("mp4".equals(end)) {
                            //如果是视频
                            File file = new File(MFSPHelper.getString(pic));
                            if (file.exists()) {
                                //播放本地视频
                                skip_btn.setVisibility(View.VISIBLE);
                                skip_btn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        completeVideo(0);
                                    }
                                });
                                vv_splash.setVisibility(View.VISIBLE);
                                vv_splash.setVideoPath(Uri.fromFile(file).toString());
                                vv_splash.start();

                            } else {
                                //开启下载
                                downLoadFile(pic, CommConstants.SD_DATA_VIDEO);

                            }
                        } else {
                            //如果是图片
                            File file = new File(MFSPHelper.getString(pic));
                            if (file.exists()) {
                                //加载本地图片
                                Glide.with(SplashActivity.this).load(Uri.fromFile(file).toString()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                // A failed image load navigates at once, while a
                                                // loaded one starts a countdown, for example length
                                                // 3 gives 3000 ms.
                                                completeVideo(0);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                                completeVideo(length * 1000);
                                                return false;
                                            }
                                        }).into(frame);
                            } else {
                                //开始下载
                                downLoadFile(pic, CommConstants.SD_DATA_PIC);
                            }
                        }

                        // The tap handler goes on the image frame, storing the link in webLinkUrl
                        // and then completing at once; isFastClick drops rapid repeat taps.
                        if (StringUtils.notEmpty(link)) {
                            //如果有页面跳转
                            frame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //防止多次点击
                                    if (ActivityUtils.isFastClick())
                                        return;

                                    webLinkUrl = link;
                                    completeVideo(0);
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    private void downLoadFile(final String url, String sdCardDir) {
        // Navigation proceeds at once, so the splash never waits for the download; the file is
        // only used on a later launch.
        completeVideo(0);
        HttpManager.downloadFile(url, new FileCallBack(sdCardDir, "") {
            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(File response) throws JSONException {
                // Saving the path under the URL key is what makes getSplashPic find the file next
                // time; on error nothing is saved, so the download is tried again.
                MFSPHelper.setString(url, response.getAbsolutePath());

            }
        });

    }

    //接收登录完成的广播处理
    private class LoginReceiver extends BroadcastReceiver {

        /**
         * Only failed results act here; RESULT_OK is ignored by this receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if ("action.login.done".equals(action)) {
                    int result = intent.getIntExtra("result", 0);
                    if (result != LoginTask.RESULT_OK) {
                        // Clearing auto-login makes the next splash go to the login page instead
                        // of verifying again.
                        MFSPHelper.setBoolean("isAutoLogin", false);
                        Intent next = new Intent(SplashActivity.this, LoginActivity.class);
                        // Network and server errors pass autoLogin "1" to LoginActivity, while
                        // other failures do not.
                        if (result == LoginTask.RESULT_NET_ERROR || result == LoginTask.RESULT_SERVER_ERROR) {
                            next.putExtra("autoLogin", "1");
                        }
                        // Forwards the shortcut and push payloads so LoginActivity can carry on
                        // with them after login.
                        next.putExtra("shortcut", shortcut);
                        next.putExtra("pushMessage", pushMessage);
                        SplashActivity.this.startActivity(next);
                        SplashActivity.this.finish();
                    }
                }
            }
        }
    }
}
