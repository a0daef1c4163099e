/*
 * Gson fills this model from a push's JSON through the SerializedName keys in Json, and isValid
 * reports whether the push has an account and articles. Fields have getters only, so their values
 * come only from deserialization. Each Article holds one article's title, thumbnail id, links and
 * digest.
 */
package com.evlenor.ecloud.expand.platform;

import com.evlenor.ecloud.expand.IExpandModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公众号推送（type biguiyuanSub）：公众号 id、名称和文章
 */
public class PlatformModel implements IExpandModel {
    /**
     * Json.TYPE is inherited from IExpandModel.Json.
     */
    @SerializedName(Json.TYPE)
    private String type;
    /**
     * Gson fills this from the "accountId" key or from the alternate key "acoountId".
     */
    @SerializedName(value = Json.ACCOUNT_ID, alternate = {"acoountId"})
    private int acoountId;
    @SerializedName(Json.NAME)
    private String name;
    @SerializedName(Json.SUB_TYPE)
    private String subtype;
    @SerializedName(Json.ARTICLES)
    private List<Article> articles;

    public String getType() {
        return type;
    }

    public int getAcoountId() {
        return acoountId;
    }

    public String getName() {
        return name;
    }

    public String getSubtype() {
        return subtype;
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * 有公众号 id 且至少一篇文章
     */
    @Override
    public boolean isValid() {
        // A missing account id deserializes to 0 and fails here, as does a missing or empty
        // articles array; e.g. accountId 12 with no articles gives false.
        return acoountId != 0 && articles != null && !articles.isEmpty();
    }

    public static class Article {
        @SerializedName(Json.TITLE)
        private String title;
        /**
         * The JSON key for this field is "thumbMediaId".
         */
        @SerializedName(Json.MEDIA_URL)
        private String thumbMediaId;
        @SerializedName(Json.CONTENT_URL)
        private String contentUrl;
        @SerializedName(Json.DIGEST)
        private String digest;
        @SerializedName(Json.H5URL)
        private String h5url;

        public String getTitle() {
            return title;
        }

        public String getThumbMediaId() {
            return thumbMediaId;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getDigest() {
            return digest;
        }

        public String getH5url() {
            return h5url;
        }
    }

    /**
     * Extends IExpandModel.Json so TYPE and these keys sit in one namespace; Gson matches each key
     * by its exact string.
     */
    public interface Json extends IExpandModel.Json {
        String ACCOUNT_ID = "accountId";
        String NAME = "name";
        String SUB_TYPE = "subtype";
        String ARTICLES = "articles";
        String TITLE = "title";
        String MEDIA_URL = "thumbMediaId";
        String CONTENT_URL = "contentUrl";
        String DIGEST = "digest";
        String H5URL = "h5url";
    }
}
