/*
 * Holds an app notice read from JSON, with each field bound through a NoticeConfig.Json key
 * constant, and reports NOTICE as its function type. The class has getters only, so its values
 * arrive only through reflective deserialization such as Gson's and cannot be changed afterwards
 * through this class.
 */
package com.evlenor.ecloud.function.notice;

import com.evlenor.ecloud.function.FunctionModel;
import com.google.gson.annotations.SerializedName;

/**
 * 应用通知消息（type biguiyuanApp）：标题、摘要、正文、缩略图和打开地址
 */
public class NoticeOtherModel implements FunctionModel {
    @SerializedName(NoticeConfig.Json.MSGTYPE)
    private String msgtype;
    @SerializedName(NoticeConfig.Json.SUMMARY)
    private String summary;
    /**
     * createDate stays the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName(NoticeConfig.Json.CREATEDATE)
    private String createDate;
    @SerializedName(NoticeConfig.Json.TITLE)
    private String title;
    @SerializedName(NoticeConfig.Json.THUMBNAILURL)
    private String thumbnailUrl;
    /**
     * appurl and pcurl are separate fields, and neither falls back to the other here.
     */
    @SerializedName(NoticeConfig.Json.APPURL)
    private String appurl;
    @SerializedName(NoticeConfig.Json.PCURL)
    private String pcurl;
    @SerializedName(NoticeConfig.Json.CONTENT)
    private String content;

    public String getMsgtype() {
        return msgtype;
    }

    public String getSummary() {
        return summary;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAppurl() {
        return appurl;
    }

    public String getPcurl() {
        return pcurl;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getFunctionType() {
        return NOTICE;
    }
}
