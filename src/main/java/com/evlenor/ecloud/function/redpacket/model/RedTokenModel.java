/*
 * Holds the token, sign and expire values returned for red packet requests as plain mutable
 * properties.
 */
package com.evlenor.ecloud.function.redpacket.model;

/**
 * 红包服务的签名凭据（redPacket/sign）
 */
public class RedTokenModel {
    private String token;
    private String sign;
    /**
     * expire is a primitive long that reads 0 when absent. This class fixes no unit for it.
     */
    private long expire;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
