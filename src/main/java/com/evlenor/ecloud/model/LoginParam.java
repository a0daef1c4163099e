/*
 * Holds what a login exchange hands back: int timestamps for each kind of directory data, the
 * server's current time, a permission word with a per-permission attribute map, and client limits
 * split by PC and mobile. The timestamps, permission values and company id are private and go
 * through getters and setters, while the limit, path and update-time fields are public and are
 * read or written directly. The only logic is in putPurviewAttr, which creates the map on first
 * use; every other method stores or returns one value unchanged.
 */
package com.evlenor.ecloud.model;

import java.util.HashMap;
import java.util.Map;

/** 登录时长数据信息 */
public class LoginParam {

    private int etimestamp; // 员工信息更新时间戳
    /**专属名单信息更新（跟专属有关的更新）*/
    private int specialTimeStamp;
    /**排行名单信息更新*/
    private int ranktimestamp;
    /**企业信息更新*/
    private int protimestamp;
    /**区域信息更新*/
    private int areatimestamp;
    private int dtimestamp;// 部门信息更新时间戳
    private int utimestamp;// 加载部门信息时间戳(接受部门信息)
    private int dutimestamp;// 部门用户信息更新时间戳
    private int vgutimestamp;// 虚拟群组更新时间戳
    private int servercurrenttime;
    private int purview;//权限位
    private int syntype;//满4时需要全量同步数据

    // 对端订阅用户的有限期（PC接收）
    public int cPCSubscribeInterval;
    // 以上一次消息发送时刻开始计算，超过此时长没有向某个用户发送过消息，则重新查询对端的登录状态（PC接收）
    public int cPCGetStatusInterval;
    // 获取在线状态列表时，最大允许数量（PC接收）
    public int wGetStatusMaxNum;
    // 超过此时长没有登录的，PC会被踢掉（PC接收）
    public int wPCAliveMaxInterval;
    // PC端发送文件的限制大小（PC接收）
    public int wPCMaxSendFileSize;
    // 群组的人数，最大支持数量（PC接收）
    public int wGroupMaxMemberNum;
    // PC端上传最近聊天会话，所拥有的会话数量（PC接收）
    public int wPCUploadRecentContact;
    /**
     * 登录完成后，PC需要向服务器订阅状态的好友的最大数量（PC接收）
     */
    public int wPCTempSubscribeMaxNum;
    // 手机没有操作多长时间后，自动进行心跳（手机接收）
    public int cMobileServiceExpiry;
    // 超过此时长没有登录状态通知，自动查询对端好友状态（手机接收）
    public int cMobileGetStatusInterval;
    // 超过此时长没有心跳，服务器认为不在线（手机接收）
    public int wMobileAliveMaxInterval;
    // 手机上传程序，所拥有的会话数量（手机接收）
    public int wMobileUploadRecentContact;
    // 手机发送文件的大小（手机接收）
    public int cMobileMaxSendFileSize;

    private int selfInfoTime;
    /**
     * Stays null until the first putPurviewAttr call, so a login that carried no permission
     * attributes leaves getPurviewAttr returning null.
     */
    private Map<Integer, Integer> purviewAttr;

    //pc木有，指手机/其他
    /** 常用联系人最大更新时间*/
    public int freqContactTime;
    /**非常用联系人最大更新时间*/
    public int othersPortraitTime;
    /**自动加关注人数：手机没有*/
    public int concernUserTime;
    /**常用联系人更新间隔：手机没有*/
    public int defaultFreqContactTime;
    /**头像更新时长*/
    public int selfPortraitTime;
    /**部门信息更新时长*/
    public int freqDeptTime;

    public int specialWhiteTime;

    /** 语言版本提供模式 C-语言版本提供模式: 1=适用外网；2=适用内网<br> */
    public int cDeptUserLanguageDisplay;

    //(20附近)
    public String aszContactPath;
    //（/cppim/）
    public String aszDeptPath;
    // 修改公共资料审批周期
    public int cModifyPersonalAuditPeriod;
    public int wPCSMSMaxLength;
    public int wPCSMSSplitLength;
    private int companyID;
    public int dwRobotInfoUpdatetime;//机器人最新更新时间

    /**
     * The timestamp accessors only copy the int; they do no comparison or unit conversion, so
     * callers decide what a changed value means.
     */
    public int getEtimestamp() {
        return etimestamp;
    }

    public void setEtimestamp(int etimestamp) {
        this.etimestamp = etimestamp;
    }

    public int getDtimestamp() {
        return dtimestamp;
    }

    public void setDtimestamp(int dtimestamp) {
        this.dtimestamp = dtimestamp;
    }

    public int getUtimestamp() {
        return utimestamp;
    }

    public void setUtimestamp(int utimestamp) {
        this.utimestamp = utimestamp;
    }

    public int getDutimestamp() {
        return dutimestamp;
    }

    public void setDutimestamp(int dutimestamp) {
        this.dutimestamp = dutimestamp;
    }

    public int getVgutimestamp() {
        return vgutimestamp;
    }

    public void setVgutimestamp(int vgutimestamp) {
        this.vgutimestamp = vgutimestamp;
    }

    public int getServercurrenttime() {
        return servercurrenttime;
    }

    public void setServercurrenttime(int servercurrenttime) {
        this.servercurrenttime = servercurrenttime;
    }

    public int getSpecialTimeStamp() {
        return specialTimeStamp;
    }

    public void setSpecialTimeStamp(int specialTimeStamp) {
        this.specialTimeStamp = specialTimeStamp;
    }

    public int getRanktimestamp() {
        return ranktimestamp;
    }

    public void setRanktimestamp(int ranktimestamp) {
        this.ranktimestamp = ranktimestamp;
    }

    public int getProtimestamp() {
        return protimestamp;
    }

    public void setProtimestamp(int protimestamp) {
        this.protimestamp = protimestamp;
    }

    public int getAreatimestamp() {
        return areatimestamp;
    }

    public void setAreatimestamp(int areatimestamp) {
        this.areatimestamp = areatimestamp;
    }

    /**
     * The whole permission word is stored as one int and its bits are not split here;
     * per-permission values live separately in purviewAttr.
     */
    public int getPurview() {
        return purview;
    }

    public void setPurview(int purview) {
        this.purview = purview;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes show in later reads; null if
     * nothing was ever put.
     */
    public Map<Integer, Integer> getPurviewAttr() {
        return purviewAttr;
    }

    /**
     * Creates the HashMap on first use, and a later put with the same key replaces the earlier
     * value. Example: putPurviewAttr(3, 1) then putPurviewAttr(3, 0) leaves {3=0}.
     */
    public void putPurviewAttr(Integer purview, Integer value) {
        if (purviewAttr == null)
            purviewAttr = new HashMap<>();
        purviewAttr.put(purview, value);
    }

    /**
     * Returned exactly as stored; the full-sync threshold noted on the field is not checked
     * anywhere in this class.
     */
    public int getSyntype() {
        return syntype;
    }

    public void setSyntype(int syntype) {
        this.syntype = syntype;
    }

    public int getSelfInfoTime() {
        return selfInfoTime;
    }

    public void setSelfInfoTime(int selfInfoTime) {
        this.selfInfoTime = selfInfoTime;
    }

    /**
     * companyID is private with accessors, unlike the public limit fields above it, so it is only
     * reached through these two methods.
     */
    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }
}
