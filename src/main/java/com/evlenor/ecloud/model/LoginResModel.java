/*
 * status is a boxed Integer, so it is null when never set; compare it with equals, or unbox it
 * only after a null check.
 */
package com.evlenor.ecloud.model;

/**
 * 扫码登录结果：status 0 成功
 */
public class LoginResModel {
    private Integer status;
    private String message;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
