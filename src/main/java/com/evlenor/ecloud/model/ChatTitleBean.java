/*
 * Immutable event payload carrying a chat's new title along with its id, chat type and member
 * count. All four values are fixed in the constructor and exposed only through getters.
 */
package com.evlenor.ecloud.model;

/**
 * "chat_title_notify" 事件的内容：聊天的新标题
 */
public class ChatTitleBean {
    private String chatid;
    private String title;
    private int chatType;
    private int userCount;

    public ChatTitleBean(String chatid, String title, int chatType, int userCount) {
        this.chatid = chatid;
        this.title = title;
        this.chatType = chatType;
        this.userCount = userCount;
    }

    public String getChatid() {
        return chatid;
    }

    public String getTitle() {
        return title;
    }

    public int getChatType() {
        return chatType;
    }

    public int getUserCount() {
        return userCount;
    }
}
