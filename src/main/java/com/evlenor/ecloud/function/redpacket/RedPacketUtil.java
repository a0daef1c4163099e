/*
 * Red-packet helpers tied to the logged-in session; getHeaderUrl builds an avatar download address
 * from the profile's album URL.
 */
package com.evlenor.ecloud.function.redpacket;

import android.content.Context;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.model.LoginInfo;

public class RedPacketUtil {

    private static final String APP_ID = "YOUR_APP_ID"; //app标识
    private static final String APP_KEY = "YOUR_APP_KEY"; //token获取唯一标识
    private static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * 红包初始化
     * @param context
     * @param loginInfo
     */
    public static void init(Context context, LoginInfo loginInfo) {

    }


    /**
     * 获取头像图片路径
     * @param userid
     * @return
     */
    public static String getHeaderUrl(int userid) {
        // srcid is always the logged-in user and dstid the requested user: with login id 5 and
        // userid 9 the query is ?srcid=5&dstid=9&type=1. The base URL becomes part of the format
        // pattern, so any % inside it is read as a format specifier.
        int uid = ECloudApp.i().getLoginInfo().getUserid();
        return String.format(ProfileManager.profile().getAlbumDownloadUrl() + "?srcid=%s&dstid=%s&type=1" , uid, userid);
    }
}
