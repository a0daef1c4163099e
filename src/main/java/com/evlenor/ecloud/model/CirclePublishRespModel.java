/*
 * Result of a post, like or delete request: a numeric result code and an id string, both set
 * through setters.
 */
package com.evlenor.ecloud.model;

/**
 * 朋友圈发布、点赞、删除的结果
 */
public class CirclePublishRespModel {
    private int code;
    private String id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
