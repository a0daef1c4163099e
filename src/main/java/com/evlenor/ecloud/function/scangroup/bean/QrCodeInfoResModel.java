/*
 * Holds the answer for a generated QR code: its id, the targetId it belongs to and an expirehour
 * count.
 */
package com.evlenor.ecloud.function.scangroup.bean;

/**
 * 群二维码信息：二维码id、群id、有效天数
 */
public class QrCodeInfoResModel {
    private String id;
    private String targetId;
    /**
     * expirehour is an int that reads 0 when absent. This class does no time arithmetic with it.
     */
    private int expirehour;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getExpirehour() {
        return expirehour;
    }

    public void setExpirehour(int expirehour) {
        this.expirehour = expirehour;
    }
}
