/*
 * Holds one entry of a chat list: the last content and its type, when it happened, the subject,
 * group settings, the unread count and flags such as pinned, deleted and a UI selection state. It
 * is Serializable, so an instance can be passed whole to code that serializes objects. It is
 * Comparable, so a list of entries sorts by chattime with the newest first. Every field is a plain
 * value reached through its own getter and setter, and no method checks a value or links one field
 * to another.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class ChatModel implements Serializable ,Comparable<ChatModel>{
    /**
     * Fixed serialization version: changing it makes instances serialized earlier fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = -8292036682120420904L;
    private String chatid;
    private int userid;
    private String content;
    private int contenttype;
    private int chattime;
    private String subject;
    private int chattype;
    private int isTop;// 是否置顶 1置顶0不置顶
    private int sex; //群聊消息标识：0：群聊消息；1：企业群组
    private int creatorid;  //组群主id
    private int unReadCount; //未读数
    private int updatetype; //更新标记
    private int selfid; //自己id
    private int deleted; //是否删除
    private int createTime;
    /**
     * Every other int field starts at 0, but this one starts at 3, so a model built without
     * calling setGrouptype reports itself as a single-person chat.
     */
    private int grouptype=3; // 0表示组织内人员群组,1:表示企业内自定义群组,2:表示企业间自定义群组，3表示单人聊天

    /**
     * A UI selection flag. It is not transient, so it is serialized together with the chat data
     * and is also printed by toString.
     */
    private boolean isChecked;

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }



    @Override
    public String toString() {
        // Debug text that lists field values in roughly declaration order, with isChecked placed
        // before grouptype; updatetype is not part of the output.
        return "ChatModel{" +
                "chatid='" + chatid + '\'' +
                ", userid=" + userid +
                ", content='" + content + '\'' +
                ", contenttype=" + contenttype +
                ", chattime=" + chattime +
                ", subject='" + subject + '\'' +
                ", chattype=" + chattype +
                ", isTop=" + isTop +
                ", sex=" + sex +
                ", creatorid=" + creatorid +
                ", unReadCount=" + unReadCount +
                ", selfid=" + selfid +
                ", deleted=" + deleted +
                ", createTime=" + createTime +
                ", isChecked=" + isChecked +
                ", grouptype=" + grouptype +
                '}';
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public int getChattime() {
        return chattime;
    }

    public void setChattime(int chattime) {
        this.chattime = chattime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getChattype() {
        return chattype;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getSelfid() {
        return selfid;
    }

    public void setSelfid(int selfid) {
        this.selfid = selfid;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }


    /**
     * Sorts by descending chattime. The result is the other entry's time minus this one's, so with
     * this.chattime 100 and another 200 it returns 100 and places this entry after the newer one.
     * Equal times give 0, and no second key breaks the tie.
     */
    @Override
    public int compareTo(ChatModel another) {

        return another.getChattime()-this.chattime;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    /**
     * A static accessor for the serialization constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }
}
