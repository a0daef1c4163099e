/*
 * Holds one news entry as strings exactly as received; count and created are text, not numbers or
 * dates, so any arithmetic or sorting on them needs parsing first.
 */
package com.evlenor.ecloud.model;

/**
 * 新闻头条条目（news/page）
 */
public class NewsModel {
    private String label;
    private String created;
    /**
     * icon and url are stored separately, and nothing here checks that either holds a usable
     * address.
     */
    private String icon;
    private String count;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
