/*
 * Wires the host into the IM library at start-up (chat title background, watermark view and user
 * lookup from the platform user database) and marks the gesture check as not passed after more
 * than 5 s in the background. A static list of running activities supports checking whether a
 * screen is alive, finishing all of them and restarting from SplashActivity. The UIController it
 * supplies opens the organization and user detail screens by class name.
 */
package com.ixvenor.EOP.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.evlenor.ecloud.link.LinkManager;
import com.briroza.platform.common.module.user.db.UserDao;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.proxy.DefaultBgProxy;
import com.evlenor.ecloud.link.proxy.InterfaceProxy;
import com.evlenor.ecloud.link.proxy.WatermarkProxy;
import com.evlenor.ecloud.utils.AppBackgroundHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.ixvenor.EOP.activity.SplashActivity;
import com.sunac.EOP.R;

import java.util.LinkedList;

/**
 * EOP应用：界面栈管理、重启、退出，以及平台页面跳转
 */
public class EOPApplication extends BaseApplication {
    /**
     * Ordered oldest to newest; an activity added again moves to the end.
     */
    private static final LinkedList<Activity> activityStack = new LinkedList<Activity>();
    private UIController uiController;

    @Override
    public void onCreate() {
        super.onCreate();
        // IM界面的标题背景与水印由宿主提供
        LinkManager.initDefaultBgProxy(new DefaultBgProxy() {
            @Override
            public BitmapDrawable getDefaultChatTitleBg(Context context) {
                // A 1x1 bitmap filled with the title colour; stretched as a background, it gives a
                // solid colour.
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(context.getResources().getColor(R.color.eop_title_bg));
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        });
        LinkManager.initWatermarkProxy(new WatermarkProxy() {
            @Override
            public View inflate(Context context, ViewGroup parent) {
                // With attachToRoot false the view gets the parent's layout params but is not
                // added to it here.
                return LayoutInflater.from(context).inflate(R.layout.eop_watermark, parent, false);
            }
        });
        // 退到后台时记下时间；离开超过5秒回到前台时要求重新验证手势，由BaseActivity.onResume打开手势验证
        new AppBackgroundHelper().register(this, new AppBackgroundHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                // Compares with the time saved in onBack: leaving at t and returning at t+6000 ms
                // gives 6000 > 5000, so the gesture must be checked again, while returning at
                // t+3000 keeps it valid.
                if (System.currentTimeMillis() - MFSPHelper.getLong("currentTime") > 5000) {
                    CommConstants.isGestureOK = false;
                }
            }

            @Override
            public void onBack() {
                MFSPHelper.setLong("currentTime", System.currentTimeMillis());
            }
        });
        // IM查询人员（会话标题、群名称）时由宿主的人员库回答
        LinkManager.implementProxy(new InterfaceProxy() {
            @Override
            public UserInfo getUserInfo(int userId) {
                com.briroza.platform.common.module.user.entities.UserInfo user;
                try {
                    // A missing user database raises SQLException, which is treated the same as no
                    // user.
                    user = UserDao.getInstance(EOPApplication.this).getUserInfoById(String.valueOf(userId));
                } catch (android.database.SQLException e) {
                    // 人员库尚未下载
                    user = null;
                }
                if (user == null) {
                    return null;
                }
                // Gender becomes 0 when it equals the localized R.string.girl text and 1 for
                // anything else, including null; appending "" turns the avatar into a String, a
                // null reference into "null".
                UserInfo info = new UserInfo(userId, user.getEmpCname(), user.getAvatar() + "", getString(R.string.girl).equals(user.getGender()) ? 0 : 1);
                info.setUserCode(user.getEmpAdname());
                info.setPhone(user.getMphone());
                info.setTel(user.getPhone());
                return info;
            }
        });
    }

    /** 手机品牌和系统版本 */
    public void getPhoneInfo() {
        // Brand and model are joined with a space, for example brand "X" and model "Y1" give "X
        // Y1".
        CommConstants.PHONEBRAND = Build.BRAND + " " + Build.MODEL;
        CommConstants.PHONEVERSION = Build.VERSION.RELEASE;
    }

    @Override
    public UIController getUIController() {
        // Created on first use and reused afterwards.
        if (uiController == null) {
            uiController = new UIController() {
                @Override
                public void onIMOrgClickListener(Context context, Intent intent, int requestCode) {
                    intent.setClassName(context, "com.briroza.platform.common.module.organization.activity.OrgActivity");
                    startForResult(context, intent, requestCode);
                }

                @Override
                public void onOwnHeadClickListener(Context context, Intent intent, int requestCode) {
                    intent.setClassName(context, "com.briroza.platform.common.module.user.activity.UserDetailActivity");
                    startForResult(context, intent, requestCode);
                }

                @Override
                public void onloginEmailClickListener(Context context, Intent intent) {
                    // 应用中没有邮箱登录界面
                    showToast(context, context.getString(R.string.eop_mail_not_bound));
                }
            };
        }
        return uiController;
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        // Falls back to a plain start when the context is not an Activity or requestCode is 0 or
        // less, so no result comes back in those cases.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void addActivity(Activity activity) {
        // Removing first keeps each activity listed once and moves it to the end when added again.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /** 移出界面栈并关闭 */
    public static void popActivity(Activity activity) {
        if (activity != null) {
            // Removed before finishing, so hasActivity reports false at once.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /** 界面是否还在运行 */
    public static boolean hasActivity(Activity activity) {
        // A null, unlisted or finishing activity all count as not running.
        return activity != null && activityStack.contains(activity) && !activity.isFinishing();
    }

    /** 关闭所有界面 */
    public static void exit() {
        while (!activityStack.isEmpty()) {
            // Finishes from newest to oldest until the list is empty; activities already finishing
            // are only removed.
            Activity activity = activityStack.removeLast();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 应用未从启动界面正常启动时，关闭所有界面后从启动界面重新启动 */
    public static void restartApp(Context context) {
        exit();
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TASK drops whatever is
        // left in the task, so SplashActivity becomes its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
