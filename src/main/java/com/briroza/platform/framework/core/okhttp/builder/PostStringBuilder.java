/*
 * Posts content as a raw body with mediaType, which is plain UTF-8 text unless changed. Content
 * defaults to an empty string, so a body is always sent.
 */
package com.briroza.platform.framework.core.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).headers(buildHeaders())
                .post(RequestBody.create(mediaType, content)).build();
    }
}
