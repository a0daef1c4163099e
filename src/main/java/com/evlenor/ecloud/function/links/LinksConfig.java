/*
 * Parses link-message JSON into a LinksModel and names the JSON keys those messages use, adding
 * them to the shared function key set.
 */
package com.evlenor.ecloud.function.links;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

public class LinksConfig {

    /**
     * Returns null for empty input, for text not wrapped in braces, or when Gson throws; a parse
     * failure logs the raw JSON.
     */
    public static LinksModel fromJson(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (!json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }

        LinksModel model = null;

        try {
            model = new Gson().fromJson(json, LinksModel.class);
        } catch (Exception e) {
            LogHelper.e(json);
            e.printStackTrace();
        }

        return model;
    }

    public interface Json extends FunctionConfig.Json {

        String ICON = "icon";
        String SUB_TYPE = "subtype";
        String TITLE = "title";
        String DETAIL = "detail";
        String URL = "url";

        String WX_LINKS = "wxlinkmsg";
    }

}
