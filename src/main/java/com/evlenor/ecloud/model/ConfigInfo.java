/*
 * Holds client configuration values, each with a built-in default that stays in place until a
 * setter replaces it, for example heartbeat_interval 60, file_size_max 5 and GroupMaxMemberNum 80.
 * All values are ints except background, which is a String. No setter checks ranges, so any int,
 * including zero or a negative number, is stored as given. Some accessor names don't match their
 * fields: micro_mode uses getMicoMode and setMicoMode, and serverip_valid_span uses
 * getServiceipValidSpan and setServiceipValidSpan, so a search by field name misses them.
 */
package com.evlenor.ecloud.model;

public class ConfigInfo {
    /**
     * startup_run, show_noti_icon, sych_msg and is_voice_permit all default to 1; micro_mode is
     * the only switch in this group that defaults to 0.
     */
    private int startup_run = 1; // 是否开机启动
    private int show_noti_icon = 1; // 是否显示通知图标
    private int sych_msg = 1; // 是否同步离线消息
    private int micro_mode = 0; // 省流量模式
    private int msg_noti_type = 3; // 消息通知类型
    private int language = 1; // 语言，0繁体，1简体，2英文
    private int font = 0; // 字体名称，0微软雅黑，1宋体
    private int font_size = 0; // 字体大小，0小，1中，2大
    private String background = ""; // 桌面背景ID
    /**
     * The unit is megabytes according to the field note, so the default allows 5 M, which is 5 ×
     * 1024 × 1024 = 5,242,880 bytes.
     */
    private int file_size_max = 5; // 文件大小单位：M, 默认5M
    private int status_pull_timeout = 180; // 拉取离线消息时间差
    private int subscribe_max = 100; // 订阅公告最大数
    private int heartbeat_interval = 60; // 心跳轮询时间间隔
    /**
     * Counted in hours, so the default of 24 is one day, or 86,400 seconds.
     */
    private int serverip_valid_span = 24; // 服务器IP地址有效期，单位小时
    /**
     * A general cap of 400, separate from status_pull_max_recent_contact below, which caps private
     * chats at 100. Their getters and setters are interleaved further down.
     */
    private int status_pull_max = 400; // 离线消息最大拉取数
    private int status_pull_max_recent_contact = 100; // 私聊拉取消息条数
    /**
     * Also counted in hours, so the default of 24 means a daily interval.
     */
    private int self_info_submit_span = 24; // 客户端提交手机基本信息时间间隔单位小时
    private int is_voice_permit = 1; // 是否允许提交和采集语音，并播放
    private int GroupMaxMemberNum = 80; // 组群中最大的聊天人数

    public int getStartupRun() {
        return startup_run;
    }

    public void setStartupRun(int startup_run) {
        this.startup_run = startup_run;
    }

    public int getShowNotiIcon() {
        return show_noti_icon;
    }

    public void setShowNotiIcon(int show_noti_icon) {
        this.show_noti_icon = show_noti_icon;
    }

    public int getSychMsg() {
        return sych_msg;
    }

    public void setSychMsg(int sych_msg) {
        this.sych_msg = sych_msg;
    }

    /**
     * Reads micro_mode despite the spelling Mico.
     */
    public int getMicoMode() {
        return micro_mode;
    }

    public void setMicoMode(int micro_mode) {
        this.micro_mode = micro_mode;
    }

    public int getMsgNotiType() {
        return msg_noti_type;
    }

    public void setMsgNotiType(int msg_noti_type) {
        this.msg_noti_type = msg_noti_type;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getFontSize() {
        return font_size;
    }

    public void setFontSize(int font_size) {
        this.font_size = font_size;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getFileSizeMax() {
        return file_size_max;
    }

    public void setFileSizeMax(int file_size_max) {
        this.file_size_max = file_size_max;
    }

    public int getStatusPullTimeout() {
        return status_pull_timeout;
    }

    public void setStatusPullTimeout(int status_pull_timeout) {
        this.status_pull_timeout = status_pull_timeout;
    }

    public int getSubscribeMax() {
        return subscribe_max;
    }

    public void setSubscribeMax(int subscribe_max) {
        this.subscribe_max = subscribe_max;
    }

    public int getHeartbeatInterval() {
        return heartbeat_interval;
    }

    public void setHeartbeatInterval(int heartbeat_interval) {
        this.heartbeat_interval = heartbeat_interval;
    }

    /**
     * Reads serverip_valid_span despite the spelling Serviceip.
     */
    public int getServiceipValidSpan() {
        return serverip_valid_span;
    }

    public void setServiceipValidSpan(int serverip_valid_span) {
        this.serverip_valid_span = serverip_valid_span;
    }

    public int getStatusPullMax() {
        return status_pull_max;
    }

    public int getStatusPullMaxRecentContact() {
        return status_pull_max_recent_contact;
    }

    public void setStatusPullMaxRecentContact(int status_pull_max_recent_contact) {
        this.status_pull_max_recent_contact = status_pull_max_recent_contact;
    }

    public void setStatusPullMax(int status_pull_max) {
        this.status_pull_max = status_pull_max;
    }

    public int getSelfInfoSubmitSpan() {
        return self_info_submit_span;
    }

    public void setSelfInfoSubmitSpan(int self_info_submit_span) {
        this.self_info_submit_span = self_info_submit_span;
    }

    public int getIsVoicePermit() {
        return is_voice_permit;
    }

    public void setIsVoicePermit(int is_voice_permit) {
        this.is_voice_permit = is_voice_permit;
    }

    public int getGroupMaxMemberNum() {
        return GroupMaxMemberNum;
    }

    /**
     * The only field that starts with a capital letter, and the accessors keep that spelling:
     * GroupMaxMemberNum.
     */
    public void setGroupMaxMemberNum(int GroupMaxMemberNum){
        this.GroupMaxMemberNum = GroupMaxMemberNum;
    }
}
