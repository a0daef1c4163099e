/*
 * Serializable bean with one getter and setter per field, so it can be put whole into an Intent
 * extra or Bundle. Every field starts null, and nothing checks that the fields set fit
 * messageType.
 */
package com.evlenor.ecloud.ec.share;

import java.io.Serializable;

/**
 * What is shared: its type (ShareTool.Text, Image, Music or News), text, title, link and picture.
 */
public class ShareModel implements Serializable {
    /**
     * Holds whatever string is set; no check ties it to the ShareTool names.
     */
    private String messageType;
    private String text;
    private String title;
    private String url;
    private String imageUrl;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
