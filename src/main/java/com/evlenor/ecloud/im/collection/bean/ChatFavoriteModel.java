/*
 * Holds one favourited message row, with a getter and setter for each column. It adds favourite
 * bookkeeping (id, owner, update time and type), source details and file details to what it
 * inherits from ChatContentModel. Every field here is a primitive or a String, so default Java
 * serialization covers them all. State held in ChatContentModel is serialized only if that class
 * is itself Serializable; otherwise Java needs it to have an accessible no-arg constructor and
 * does not restore its fields.
 */
package com.evlenor.ecloud.im.collection.bean;

import com.evlenor.ecloud.model.ChatContentModel;

import java.io.Serializable;

/**
 * 收藏消息 (im_chat_collection)
 */
public class ChatFavoriteModel extends ChatContentModel implements Serializable {
    private int id; // 收藏id
    private int userid;
    /**
     * Held as an int, while sendtime below is a String.
     */
    private int updatetime; // 操作时间
    private int updatetype; // 操作类型 1新增 2修改 3删除
    /**
     * The accessors keep this exact spelling, getSerder and setSerder, so code and column mappings
     * must use it too.
     */
    private int serder; // 来源用户id
    /**
     * Kept as an int, while the matching groupid is a String.
     */
    private int isgroup; // 来源类型
    private String groupid;
    /**
     * A long, unlike the int ids above.
     */
    private long msg_id;
    private String sendtime;
    private int msg_type;
    private int msg_size;
    private String message;
    private String content;
    /**
     * The file length is a String, not a number, so callers must parse it before doing arithmetic.
     */
    private String filelen;
    private String fileName;
    private String fileurl;
    /**
     * fileurl holds the remote location and this field holds the path on the device.
     */
    private String fileattachment; // 本地路径
    private int isthumbnail;
    private String username;
    /**
     * A plain boolean, so its getter is isSelect instead of getSelect.
     */
    private boolean select;
    private int listenflag;
    private int userSex;
    private int fromToFlag; // 消息方向

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(int updatetype) {
        this.updatetype = updatetype;
    }

    public int getSerder() {
        return serder;
    }

    public void setSerder(int serder) {
        this.serder = serder;
    }

    public int getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getMsg_size() {
        return msg_size;
    }

    public void setMsg_size(int msg_size) {
        this.msg_size = msg_size;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilelen() {
        return filelen;
    }

    public void setFilelen(String filelen) {
        this.filelen = filelen;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFileattachment() {
        return fileattachment;
    }

    public void setFileattachment(String fileattachment) {
        this.fileattachment = fileattachment;
    }

    public int getIsthumbnail() {
        return isthumbnail;
    }

    public void setIsthumbnail(int isthumbnail) {
        this.isthumbnail = isthumbnail;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getListenflag() {
        return listenflag;
    }

    public void setListenflag(int listenflag) {
        this.listenflag = listenflag;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public int getFromToFlag() {
        return fromToFlag;
    }

    public void setFromToFlag(int fromToFlag) {
        this.fromToFlag = fromToFlag;
    }
}
