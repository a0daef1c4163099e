/*
 * Holds the JSON key names for official-account article messages and parses such a message into a
 * PlatformModel with Gson, returning null for malformed input.
 */
package com.evlenor.ecloud.function.platform;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

/**
 * 公众号接口
 */

public class PlatformConfig {
    public interface Json extends FunctionConfig.Json {
        String PLATFORM_NOTICE = "biguiyuanSub";
        String TITLE = "title";
        String ARTICLES = "articles";
        String SORT = "sort";
        String MEDIA_URL = "thumbMediaId";
        String AUTHOD = "authod";
        String CONTENT_URL = "contentUrl";
        String SHOW_COVER_PIC = "showCoverPic";
        String DIGEST = "digest";
        String NEED_OPEN_COMMENT = "needOpenComment";
    }
    public static PlatformModel fromJson(String json) {
        // Uses the same brace shape check as the notice parser, so null, empty or non-object text
        // returns null before Gson is called.
        if (TextUtils.isEmpty(json) || !json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }
        PlatformModel platformModel = null;
        try {
            platformModel = new Gson().fromJson(json, PlatformModel.class);
        } catch (Exception e) {
            LogHelper.e(json);
            e.printStackTrace();
        }
        return platformModel;
    }
}
