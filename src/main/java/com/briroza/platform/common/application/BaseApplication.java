/*
 * Application base that keeps a static reference to itself. Before the superclass starts the IM
 * side, onCreate prepares shared preferences, local directories, the service URLs built from the
 * stored "ip" and the saved login info. Subclasses supply the UIController that opens platform
 * pages. Any caller can use initImageLoader to configure the image loader once.
 */
package com.briroza.platform.common.application;

import android.content.Context;
import android.content.Intent;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.helper.CommonHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.FormalProfile;
import com.evlenor.ecloud.http.profile.IProfile;
import com.evlenor.ecloud.http.profile.IProfileFactory;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 平台Application：共享参数、服务地址、登录信息、IM环境的初始化
 */
public abstract class BaseApplication extends ECloudApp {
    private static BaseApplication instance;

    /** 登录后服务器下发的token */
    public static String Token = "";
    /** 未登录时下载组织架构使用的token */
    public static String defaultToken = "eop-default-token";
    /** 是否允许读取手机信息 */
    public static boolean allowPhoneInfo = false;

    /**
     * Assigned in the constructor, so getInstance returns the application even before onCreate
     * runs.
     */
    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // IM的接口地址在ECloudApp.onCreate中读取，需先设置环境
        ProfileManager.inst.factory(new IProfileFactory() {
            @Override
            public IProfile createProfile() {
                return new FormalProfile();
            }
        });
        // Must come before the getString call below, which reads the stored server address.
        MFSPHelper.init(this);
        CommConstants.initPath();
        CommConstants.initUrl(MFSPHelper.getString("ip"));
        CommConstants.loginConfig = new CommonHelper(this).getLoginConfig();
        super.onCreate();
    }

    public static void initImageLoader(Context context) {
        // Returns early when the loader is already initialised, so repeated calls keep the first
        // configuration.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // Loader threads run two steps below normal priority and only one decoded size per image
        // is cached in memory. Disk cache files are named by the MD5 of the image URI, and the
        // most recently queued request is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** 平台页面之间的跳转由具体应用实现 */
    public abstract UIController getUIController();

    public interface UIController {
        /** 打开组织架构选人 */
        void onIMOrgClickListener(Context context, Intent intent, int requestCode);

        /** 打开人员详情 */
        void onOwnHeadClickListener(Context context, Intent intent, int requestCode);

        /** 打开邮箱登录 */
        void onloginEmailClickListener(Context context, Intent intent);
    }
}
