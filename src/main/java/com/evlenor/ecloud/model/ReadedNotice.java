/*
 * Holds a read receipt for one conversation; timestamp is an int, so it only holds values up to
 * Integer.MAX_VALUE, and chatID is a string for both chat types.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：已读通知：会话类型（1 个人，2 群组）、会话ID和已读时间戳
 */
public class ReadedNotice {
    private int timestamp;
    private int chatType;
    private String chatID;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final int timestamp) {
        this.timestamp = timestamp;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatID(final String chatID) {
        this.chatID = chatID;
    }
}
