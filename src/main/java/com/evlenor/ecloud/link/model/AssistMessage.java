/*
 * Immutable message record: each field is set once in a constructor and only read afterwards. The
 * three-argument constructor delegates with a null url, so getUrl returns null for messages
 * without an address.
 */
package com.evlenor.ecloud.link.model;

/**
 * 宿主助手的一条消息：类型、消息 id、内容，可带打开地址
 */
public class AssistMessage {
    private int type;
    private long msgID;
    private String content;
    private String url;

    public AssistMessage(int type, long msgID, String content) {
        this(type, msgID, content, null);
    }

    public AssistMessage(int type, long msgID, String content, String url) {
        this.type = type;
        this.msgID = msgID;
        this.content = content;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public long getMsgID() {
        return msgID;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
