/*
 * Holds the JSON key names for app notice messages and turns a notice JSON string into a
 * NoticeOtherModel with Gson, returning null instead of throwing when the text cannot be used.
 */
package com.evlenor.ecloud.function.notice;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

/**
 * 通知接口
 */

public class NoticeConfig {
    public interface Json extends FunctionConfig.Json {
        String TYPE = "biguiyuanApp";
        String APP_NOTICE = "biguiyuanApp";
        String MSGTYPE = "msgtype";
        String SUMMARY = "summary";
        String CREATEDATE = "createDate";
        String TITLE = "title";
        String THUMBNAILURL = "thumbnailUrl";
        String APPURL = "appurl";
        String PCURL = "pcurl";
        String CONTENT = "content";
    }

    public static NoticeOtherModel fromJson(String json) {
        // A cheap shape check runs before parsing: null, empty text, or text that does not both
        // start with { and end with } returns null without calling Gson.
        if (TextUtils.isEmpty(json) || !json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }
        NoticeOtherModel noticeModel = null;
        try {
            noticeModel = new Gson().fromJson(json, NoticeOtherModel.class);
        } catch (Exception e) {
            LogHelper.e(json);
            e.printStackTrace();
        }
        return noticeModel;
    }
}
