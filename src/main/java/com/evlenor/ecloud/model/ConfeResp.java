/*
 * Result of an upload or cancel request for cloud documents, holding only a numeric code and a
 * message.
 */
package com.evlenor.ecloud.model;

/**
 * 云文档上传、取消上传的结果
 */
public class ConfeResp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
