package com.evlenor.ecloud.im.collection.bean;

import com.evlenor.ecloud.model.ChatContentModel;

/**
 * 收藏的一条消息：聊天消息的内容加上收藏的来源与操作信息
 */
public class ChatFavoriteModel extends ChatContentModel {

    private int updatetime; // 操作时间（秒）
    private int updatetype; // 操作类型
    private int serder; // 来源用户id
    private int isgroup; // 来源类型
    private String groupid; // 群组id
    private long msg_id; // 被收藏消息的id
    private String sendtime; // 消息发送时间（秒）
    private int msg_type; // 消息类型：0 文本，1 图片，2 语音，3 文件，4 视频，7 名片/长文本
    private int msg_size; // 消息长度
    private String filelen; // 文件大小
    private String fileName; // 文件名
    private String fileurl; // 文件地址
    private String fileattachment; // 本地文件路径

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
}
