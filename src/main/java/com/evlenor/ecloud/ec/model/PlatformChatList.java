/*
 * Plain mutable holder for one conversation row, with one getter and setter per field and no
 * logic; every value is stored exactly as set.
 */
package com.evlenor.ecloud.ec.model;

/**
 * 公众号会话列表的一行：公众号、名称、图标、最后一条消息和未读数
 */
public class PlatformChatList {
    private int pid;
    private String name;
    /**
     * Holds a path string only; no file or image is read here.
     */
    private String iconPath;
    private int chattime;
    private String content;
    /**
     * Starts at 0 and is never checked.
     */
    private int newscount;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getChattime() {
        return chattime;
    }

    public void setChattime(int chattime) {
        this.chattime = chattime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNewscount() {
        return newscount;
    }

    public void setNewscount(int newscount) {
        this.newscount = newscount;
    }
}
