/*
 * Holds one mail entry as received, with every field a plain string; created is kept as text and
 * not parsed into a date here, and id is a string rather than a number.
 */
package com.evlenor.ecloud.model;

/**
 * 邮件条目（mail/page）
 */
public class MailModel {
    private String id;
    private String subject;
    private String sender;
    private String created;
    /**
     * content and url are independent fields; nothing here derives one from the other or checks
     * that either is set.
     */
    private String content;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
