/*
 * Holds a linked-article message read from JSON. Gson binds each field to the key named by the
 * matching PlatformLinksConfig.Json constant. getFunctionType reports PLATFORM_LINK, so code
 * holding a FunctionModel can branch on the kind of message. Because the class is Serializable and
 * every field is a String, the whole object can be put into an Intent or Bundle extra as it is.
 */
package com.evlenor.ecloud.expand.platformlink;

import com.evlenor.ecloud.function.FunctionModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 公众号文章链接消息（type linkPLMsg），也随 BrowserActivity 交给浏览页
 */
public class PlatformLinksModel implements FunctionModel, Serializable {
    /**
     * The constant, not the field name, sets the JSON key. Renaming a field changes nothing on the
     * wire, but changing a constant changes which key is read. Any key missing from the JSON
     * leaves its field null.
     */
    @SerializedName(PlatformLinksConfig.Json.TYPE)
    private String type;
    @SerializedName(PlatformLinksConfig.Json.ICON)
    private String icon;
    @SerializedName(PlatformLinksConfig.Json.TITLE)
    private String title;
    @SerializedName(PlatformLinksConfig.Json.DES)
    private String des;
    @SerializedName(PlatformLinksConfig.Json.URL)
    private String url;
    @SerializedName(PlatformLinksConfig.Json.H5URL)
    private String h5url;
    @SerializedName(PlatformLinksConfig.Json.ACCOUNT_ID)
    private String account_id;
    @SerializedName(PlatformLinksConfig.Json.SUB_TYPE)
    private String subtype;
    @SerializedName(PlatformLinksConfig.Json.ACCOUNT_NAME)
    private String accountname;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    @Override
    public int getFunctionType() {
        // Returns the PLATFORM_LINK constant inherited through FunctionModel. The result is fixed
        // by the class and does not depend on the type string read from JSON.
        return PLATFORM_LINK;
    }
}
