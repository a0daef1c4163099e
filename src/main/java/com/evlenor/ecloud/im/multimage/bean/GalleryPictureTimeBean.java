/*
 * Date group header whose date is fixed at construction, while its display text is filled in later
 * through the setter.
 */
package com.evlenor.ecloud.im.multimage.bean;

/**
 * 聊天图片/视频总览中的日期分组标题
 */
public class GalleryPictureTimeBean {
    private long date;
    /**
     * 显示的文字，如 "2019年" 或 "2019年05月"
     */
    public String dateformat;

    public GalleryPictureTimeBean(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }
}
