/*
 * Mutable holder of a common group's id and name with no validation; both start null.
 */
package com.evlenor.ecloud.http.request.bean;

/**
 * 常用群组：群id和群名称（group/downsyncgroup、group/upsyncgroup）
 */
public class ContactGroupBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
