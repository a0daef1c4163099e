/*
 * Holds a link message read from JSON. Gson binds each field to the key named by the matching
 * LinksConfig.Json constant, and getFunctionType reports LINKMSG so code holding a FunctionModel
 * can choose how to show it. All six fields are Strings and stay null when their key is absent.
 */
package com.evlenor.ecloud.function.links;

import com.evlenor.ecloud.function.FunctionModel;
import com.google.gson.annotations.SerializedName;

/**
 * 链接消息（type wxlinkmsg）：图标、标题、摘要和地址
 */
public class LinksModel implements FunctionModel {
    @SerializedName(LinksConfig.Json.TYPE)
    private String type;
    @SerializedName(LinksConfig.Json.ICON)
    private String icon;
    @SerializedName(LinksConfig.Json.SUB_TYPE)
    private String subtype;
    @SerializedName(LinksConfig.Json.TITLE)
    private String title;
    /**
     * detail holds the summary text. Its key comes from LinksConfig.Json.DETAIL, so changing that
     * constant, not renaming the field, is what changes the JSON format.
     */
    @SerializedName(LinksConfig.Json.DETAIL)
    private String detail;
    @SerializedName(LinksConfig.Json.URL)
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getFunctionType() {
        return LINKMSG;
    }
}
