/*
 * Describes one article inside a platform message. Gson fills it through PlatformConfig.Json key
 * constants, and it has getters only.
 */
package com.evlenor.ecloud.function.platform;

import com.google.gson.annotations.SerializedName;

/**
 * 公众号图文消息中的一篇文章
 */
public class PlatformContentModel {
    @SerializedName(PlatformConfig.Json.TITLE)
    private String title;
    /**
     * sort is a plain int kept as received. This class does not order articles by it.
     */
    @SerializedName(PlatformConfig.Json.SORT)
    private int sort;
    /**
     * Bound to the key named by MEDIA_URL even though the field and getter are called
     * thumbMediaId. The constant decides which JSON key fills it.
     */
    @SerializedName(PlatformConfig.Json.MEDIA_URL)
    private String thumbMediaId;
    @SerializedName(PlatformConfig.Json.AUTHOD)
    private String authod;
    @SerializedName(PlatformConfig.Json.CONTENT_URL)
    private String contentUrl;
    /**
     * showCoverPic and needOpenComment are int flags that read 0 when their key is missing.
     */
    @SerializedName(PlatformConfig.Json.SHOW_COVER_PIC)
    private int showCoverPic;
    @SerializedName(PlatformConfig.Json.DIGEST)
    private String digest;
    @SerializedName(PlatformConfig.Json.NEED_OPEN_COMMENT)
    private int needOpenComment;

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public String getThumbMediaId() {
        return thumbMediaId;
    }

    public String getAuthod() {
        return authod;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getShowCoverPic() {
        return showCoverPic;
    }

    public String getDigest() {
        return digest;
    }

    public int getNeedOpenComment() {
        return needOpenComment;
    }
}
