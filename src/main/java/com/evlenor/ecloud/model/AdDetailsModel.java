/*
 * Data holder for one featured-app advertisement, with its title, description, thumbnail, link and
 * update time, each read and written through a getter and a setter.
 */
package com.evlenor.ecloud.model;

/**
 * 精选应用广告（ad/list）
 */
public class AdDetailsModel {
    private String title;
    private String description;
    private String thumb;
    private String url;
    /**
     * A boxed Long, so an absent update time stays null rather than 0; code that unboxes it has to
     * check for null first.
     */
    private Long updateTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
