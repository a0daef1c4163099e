/*
 * Holds one platform_content row as filled by TDPlatformContent.queryContent.
 */
package com.evlenor.ecloud.store.expand.bean;

/**
 * 公众号消息 (platform_content)
 */
public class PlatformContent {

    /**
     * Together with receiverID, this is the row's key.
     */
    private long msgID;
    private int platformID;
    private int receiverID;
    private String content;
    /**
     * The paging key: older pages hold messages with a strictly lower time.
     */
    private int time;

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public int getPlatformID() {
        return platformID;
    }

    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }

    public int getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(int receiverID) {
        this.receiverID = receiverID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
