/*
 * Integer ids for the backend hosts, with values 1 to 6. The source-retained IntDef
 * HostTypeChecker lets lint flag other ints passed to RetrofitManager, which also uses each id as
 * its instance cache key.
 */
package com.evlenor.ecloud.http;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HostType {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            HOME_REST,
            FRIEND_CIRCLE_QUERY,
            CLOUD_FILE_MIDDLE,
            MEETING_MIDDLE,
            SCAN_LOGIN,
            SUNAC_USERINFO
    })

    public @interface HostTypeChecker {

    }

    /**
     * 首页
     **/
    public static final int HOME_REST = 1;

    /**
     * 扫一扫登录
     **/
    public static final int SCAN_LOGIN = 5;


    /**
     * 朋友圈
     **/
    public static final int FRIEND_CIRCLE_QUERY = 2;
    
    /** 云文档服务器中间服务地址 **/
    public static final int CLOUD_FILE_MIDDLE = 3;

    public static final int MEETING_MIDDLE = 4;

    //sso获取用户信息
    public static final int SUNAC_USERINFO = 6;

    /**
     * Serves as that cache's initial capacity and equals the highest id.
     */
    public static final int TYPE_COUNT = 6;


}
