/*
 * Builds fixed directory paths under the external storage root, all beneath a rennorex folder, and
 * checks whether that storage is mounted. Each path is computed once, when the class is
 * initialized. Paths containing %s are templates that callers fill, e.g. with String.format,
 * before use.
 */
package com.rennorex.ecloud.utils;

import android.os.Environment;

public class FileHelper {

    /**
     * Each other constant repeats this root text instead of referring to ROOT, so renaming the
     * folder means editing every constant.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/";

    //    相册路径
    public static final String ALBUM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/album/";

    /**
     * Takes one argument, e.g. formatting with "abc" gives the root path followed by "abc".
     */
    public static final String USER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/%s";

    /**
     * Same string as IMAGE_, so both constants name one directory.
     */
    public static final String IMAGE =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/images/";

    /* 聊天图片存放目录　*/
    public static final String IMAGE_ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/images/";

    /* 视频录制目录 */
    public static final String VIDEO = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/%s/%s/videos/";

    /* 音频录制目录 */
    public static final String VOICE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/%s/%s/voice/";

    /* 消息文件存放目录 */
    public static final String FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/%s/attachmen/";

    /* 微信公众号Logo头像存放目录 */
    public static final String WX_LOGO = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/wxservice/";

    /* 微信公众新消息封面存放目录 */
    public static final String WX_NEWS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/wxnews/";

    /**
     * Like ALBUM, IMAGE and the WX paths, this needs no formatting.
     */
    public static final String MMTF_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/mmtf/";

    /* 日志保存目录*/
    public static final String LOG = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rennorex/LOG/";

    /**
     * Only the exact mounted state returns true; a read-only mount reports a different state and
     * returns false.
     */
    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
