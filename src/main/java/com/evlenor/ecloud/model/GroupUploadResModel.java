/*
 * Holds the upload reply's status and message, both kept as strings with no parsing, so a status
 * reads exactly as it was set.
 */
package com.evlenor.ecloud.model;

/**
 * 上传常用群组的结果（group/upsyncgroup）
 */
public class GroupUploadResModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
