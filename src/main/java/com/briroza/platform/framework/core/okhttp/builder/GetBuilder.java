/*
 * Builds a GET request by appending each param to url as an encoded query parameter, in insertion
 * order. A malformed url makes HttpUrl.get throw, and build() turns that into a RequestCall that
 * fails.
 */
package com.briroza.platform.framework.core.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).headers(buildHeaders()).get().build();
    }
}
