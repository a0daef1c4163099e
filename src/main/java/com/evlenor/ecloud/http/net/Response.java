/*
 * Plain holder pairing a Request with its raw string body; both fields stay null until their
 * setters are called.
 */
package com.evlenor.ecloud.http.net;

/**
 * 返回对于的结果类
 */
public class Response<T> {
    private Request         request;
    private String          body;

    public Response() {}

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Request request() {
        return request;
    }

    public String body() {
        return body;
    }
}
