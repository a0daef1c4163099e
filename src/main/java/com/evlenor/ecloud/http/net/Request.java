/*
 * Bundles a URL, a method code, a body string and a header map for the network proxies. url,
 * method and body are fixed at construction; headers can be added afterwards.
 */
package com.evlenor.ecloud.http.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：地址、方法（0 GET，1 POST）、请求体和请求头
 */
public class Request {
    public static final int GET = 0;
    public static final int POST = 1;

    private String url;
    /**
     * method is a boxed Integer and may be null. OkHttpLocalProxy sends null, or any value other
     * than POST, as a GET.
     */
    private Integer method;
    private String body;
    /**
     * getHeader returns this same map, so callers can change headers through it. Adding a key
     * twice keeps only the last value: addHeader("a","1").addHeader("a","2") leaves a=2.
     */
    private Map<String, String> header = new HashMap<>();

    public Request(String url, Integer method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public Integer getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public Request addHeader(String key, String value) {
        header.put(key, value);
        return this;
    }
}
