/*
 * Holds one to-do entry as five string properties (id, title, sysCode, created, url), each read
 * and written through a plain getter and setter that does no checking or conversion.
 */
package com.evlenor.ecloud.model;

/**
 * 待办条目（todo/page）
 */
public class DaiBanModel {
    /**
     * Every field starts as null, so a getter returns null until its setter has run.
     */
    private String id;
    private String title;
    private String sysCode;
    /**
     * Kept as the text it was given; nothing here parses it as a date.
     */
    private String created;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
