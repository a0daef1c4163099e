/*
 * Shared fluent state for the request builders: url, headers and params, each kept in insertion
 * order. T is the subclass, so chained calls keep the subclass type. build() asks the subclass for
 * a Request and wraps it in a RequestCall; if building throws, it wraps the exception instead, so
 * the error reaches the callback through onError.
 */
package com.briroza.platform.framework.core.okhttp.builder;

import com.briroza.platform.framework.core.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        // Null header values are dropped because Headers.of rejects nulls.
        if (val != null) {
            headers.put(key, val);
        }
        return (T) this;
    }

    public T addParams(String key, String val) {
        // A null value becomes an empty string, so the key is still sent.
        params.put(key, val == null ? "" : val);
        return (T) this;
    }

    protected Headers buildHeaders() {
        return Headers.of(headers);
    }

    public RequestCall build() {
        try {
            return new RequestCall(buildRequest());
        } catch (IllegalArgumentException | NullPointerException e) {
            return new RequestCall(e);
        }
    }

    protected abstract okhttp3.Request buildRequest();
}
