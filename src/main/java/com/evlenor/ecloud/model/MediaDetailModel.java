/*
 * One ad image entry; every field is boxed, so id, url and type are each null when absent, and
 * code reading type must check for null before unboxing it.
 */
package com.evlenor.ecloud.model;

/**
 * 启动广告的一张图：id、跳转地址、类型
 */
public class MediaDetailModel {
    private Long id;
    private String url;
    private Integer type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
