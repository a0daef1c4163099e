/*
 * Parses a platform-link message body into a PlatformLinksModel. It returns null for empty text,
 * for text not wrapped in braces, or for JSON that Gson rejects.
 */
package com.evlenor.ecloud.expand.platformlink;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

public class PlatformLinksConfig {

    public static PlatformLinksModel fromJson(String content) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Drops a newline that directly follows a closing brace, so a body ending in "}\n" still
        // passes the brace check; a "\r\n" ending is not trimmed.
        String tmpStr = content.replaceAll("\\}\\\n", "}");

        if (!tmpStr.startsWith("{") || !tmpStr.endsWith("}")) {

            return null;
        }
        PlatformLinksModel m = null;
        try {
            Gson gson = new Gson();

            m = gson.fromJson(tmpStr, PlatformLinksModel.class);


        } catch (Exception e) {

            LogHelper.e(tmpStr);
            e.printStackTrace();
        }


        return m;
    }

    /**
     * Inherits TYPE from FunctionConfig.Json; PLATFORM_LINK_MSG matches the type string that
     * FunctionConfig.fromJson routes to this class.
     */
    public interface Json extends FunctionConfig.Json {


        String PLATFORM_LINK_MSG = "linkPLMsg";
        String ICON = "icon";
        String TITLE = "title";
        String DES = "des";
        String URL = "url";
        String H5URL = "h5url";
        String ACCOUNT_ID = "accountId";
        String SUB_TYPE = "subtype";
        String ACCOUNT_NAME = "accountname";

    }
}
