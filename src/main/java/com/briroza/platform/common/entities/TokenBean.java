/*
 * Plain holder for the token status type and message. Unlike the other entities it is not
 * Serializable, so it cannot go in an Intent as a Serializable extra.
 */
package com.briroza.platform.common.entities;

/**
 * 服务器返回中的token状态 {type, message}，type为"0"表示token失效
 */
public class TokenBean {
    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
