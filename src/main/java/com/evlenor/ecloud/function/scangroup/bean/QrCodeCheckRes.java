/*
 * Wraps the returned status code. A new instance reads 0, which is not the valid code.
 */
package com.evlenor.ecloud.function.scangroup.bean;

/**
 * 二维码状态：1 有效
 */
public class QrCodeCheckRes {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
