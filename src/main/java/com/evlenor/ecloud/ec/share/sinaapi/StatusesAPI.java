package com.evlenor.ecloud.ec.share.sinaapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo statuses OpenAPI: posts a status with text and a picture given by URL.
 */
public class StatusesAPI {
    private static final String API_SERVER = "https://api.weibo.com/2/statuses";

    private final Oauth2AccessToken mAccessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * @param status 微博内容
     * @param imageUrl 图片地址
     * @param pic_id 已上传图片的 id，可为 null
     * @param lat 纬度，可为 null
     * @param lon 经度，可为 null
     */
    public void uploadUrlText(String status, String imageUrl, String pic_id, String lat, String lon,
                              RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("access_token", mAccessToken.getToken());
        params.put("status", status);
        params.put("url", imageUrl);
        if (pic_id != null) {
            params.put("pic_id", pic_id);
        }
        if (lat != null) {
            params.put("lat", lat);
        }
        if (lon != null) {
            params.put("long", lon);
        }
        AsyncWeiboRunner.requestAsync(API_SERVER + "/upload_url_text.json", params, "POST", listener);
    }
}
