/*
 * Holds the launch ad settings: a list of image entries plus display rules. The primitive fields
 * default to 0 when never set, so a missing exhibition reads as 0, the unlimited case.
 */
package com.evlenor.ecloud.model;

import java.util.List;

/**
 * 启动广告（operate/ad）：图片、展示次数（0 不限）、过期时间、可否跳过、停留秒数
 */
public class OperateDetailModel {
    private List<MediaDetailModel> medias;
    private int exhibition;
    private long expireTime;
    /**
     * hasSkip is an int flag rather than a boolean, so it reads as whatever number was set.
     */
    private int hasSkip;
    /**
     * intervalTime alone is boxed, so unlike the other numbers it is null, not 0, when absent.
     */
    private Integer intervalTime;

    public List<MediaDetailModel> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaDetailModel> medias) {
        this.medias = medias;
    }

    public int getExhibition() {
        return exhibition;
    }

    public void setExhibition(int exhibition) {
        this.exhibition = exhibition;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getHasSkip() {
        return hasSkip;
    }

    public void setHasSkip(int hasSkip) {
        this.hasSkip = hasSkip;
    }

    public Integer getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }
}
