/*
 * Holds a platform message as a type string and a list of articles, both filled by Gson through
 * PlatformConfig.Json keys. getFunctionType reports PLATFORM.
 */
package com.evlenor.ecloud.function.platform;

import com.evlenor.ecloud.function.FunctionModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公众号图文消息（type biguiyuanSub）：一篇或多篇文章
 */
public class PlatformModel implements FunctionModel {
    @SerializedName(PlatformConfig.Json.TYPE)
    private String type;
    /**
     * Stays null when the key is missing, so iterating it needs a null check.
     */
    @SerializedName(PlatformConfig.Json.ARTICLES)
    private List<PlatformContentModel> articles;

    public String getType() {
        return type;
    }

    public List<PlatformContentModel> getArticles() {
        return articles;
    }

    @Override
    public int getFunctionType() {
        return PLATFORM;
    }
}
