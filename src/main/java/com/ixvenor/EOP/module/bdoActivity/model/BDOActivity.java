/*
 * Serializable data holder for one activity record. It extends BaseModel with plain fields and
 * accessors, and has no logic beyond toString. Dates and several counts are kept as raw strings
 * with no parsing or format check. Position is a pair of doubles, and the selected user ids and
 * order values are string arrays. Single-letter constants give the codes for status and sign-in
 * type, but no setter checks values against them. No serialVersionUID is declared, so Java
 * serialization derives one from the class shape, and adding or removing fields changes it.
 */
package com.ixvenor.EOP.module.bdoActivity.model;

import com.briroza.platform.common.entities.BaseModel;

import java.io.Serializable;
import java.util.Arrays;

public class BDOActivity extends BaseModel implements Serializable {

    private String id;

    private String title;

    private String activeDateBriefDesc;

    private String activeDateDesc;

    /**
     * Start and end of the active period are free strings; nothing here checks that start comes
     * before end or that they share a format with the brief and full descriptions above.
     */
    private String activeDateStart;

    private String activeDateEnd;

    private String signInType;

    /**
     * Stored exactly as given, with no format check.
     */
    private String macAddress;

    private String picture;

    private String content;

    private String addressDesc;

    private String addressDetail;

    /**
     * Primitive doubles, so an activity whose position was never set reads as 0.0, 0.0 rather than
     * null, and callers cannot tell an unset position from one at the origin.
     */
    private double positionX;

    private double positionY;

    private String registerCutDate;

    /**
     * Primitive int defaulting to 0, while registerUserCount below is a String, so comparing the
     * two needs a parse by the caller.
     */
    private int maxUserCount;

    private String registerUserCount;

    /**
     * Also a primitive int that reads 0 when never set.
     */
    private int randomUserCount;

    /**
     * Held as one string rather than an array; no splitting of office ids or levels happens in
     * this class.
     */
    private String selectOfficeIds;

    private String selectLevels;

    /**
     * Both arrays are stored and returned by reference, so changing an element after setUserIds or
     * getUserIds changes this object too; they stay null until set.
     */
    private String[] userIds;

    private String[] orderValues;

    /**
     * Meant to carry one of the STATUS_ codes below, but any string is accepted.
     */
    private String status;

    private String userStatus;

    private String userStatusDesc;

    /**
     * These limit fields are plain strings like the other dates; this class gives them no meaning
     * or comparison.
     */
    private String limitActiveDate;

    private String limitRegisterCutDate;

    private String limitUpdateDate;
    
    /**
     * Display and owner fields filled in from outside; toString prints them like the rest.
     */
    private String creatorDesc;
    private String publishOfficeDesc;
    private String creatorUserId;
    private String activityOperate;
    
    private String cancelRemark;
    
    /**
     * Codes for status; compare them with equals, since status is a String that may arrive from
     * deserialization rather than being these same instances.
     */
    public static final String STATUS_DRAFT = "D";
    public static final String STATUS_SEND = "S";
    /**
     * 已取消
     */
    public static final String STATUS_CANCEL = "R";
    
    /**
     * Codes for signInType; as with status, nothing ties the field to these three values.
     */
    public static final String SIGN_IN_TYPE_NORMAL = "N";
    public static final String SIGN_IN_TYPE_QUICK_MARK = "Q";
    public static final String SIGN_IN_TYPE_WIFI = "M";
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public String getRegisterCutDate() {
        return registerCutDate;
    }

    public void setRegisterCutDate(String registerCutDate) {
        this.registerCutDate = registerCutDate;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    public void setMaxUserCount(int maxUserCount) {
        this.maxUserCount = maxUserCount;
    }

    public int getRandomUserCount() {
        return randomUserCount;
    }

    public void setRandomUserCount(int randomUserCount) {
        this.randomUserCount = randomUserCount;
    }

    public String getSelectOfficeIds() {
        return selectOfficeIds;
    }

    public void setSelectOfficeIds(String selectOfficeIds) {
        this.selectOfficeIds = selectOfficeIds;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public String getRegisterUserCount() {
        return registerUserCount;
    }

    public void setRegisterUserCount(String registerUserCount) {
        this.registerUserCount = registerUserCount;
    }

    public String[] getOrderValues() {
        return orderValues;
    }

    public void setOrderValues(String[] orderValues) {
        this.orderValues = orderValues;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLimitActiveDate() {
        return limitActiveDate;
    }

    public void setLimitActiveDate(String limitActiveDate) {
        this.limitActiveDate = limitActiveDate;
    }

    public String getLimitRegisterCutDate() {
        return limitRegisterCutDate;
    }

    public void setLimitRegisterCutDate(String limitRegisterCutDate) {
        this.limitRegisterCutDate = limitRegisterCutDate;
    }

    public String getLimitUpdateDate() {
        return limitUpdateDate;
    }

    public void setLimitUpdateDate(String limitUpdateDate) {
        this.limitUpdateDate = limitUpdateDate;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserStatusDesc() {
        return userStatusDesc;
    }

    public void setUserStatusDesc(String userStatusDesc) {
        this.userStatusDesc = userStatusDesc;
    }

    public String getActiveDateStart() {
        return activeDateStart;
    }

    public void setActiveDateStart(String activeDateStart) {
        this.activeDateStart = activeDateStart;
    }

    public String getActiveDateEnd() {
        return activeDateEnd;
    }

    public void setActiveDateEnd(String activeDateEnd) {
        this.activeDateEnd = activeDateEnd;
    }

    public String getSignInType() {
        return signInType;
    }

    public void setSignInType(String signInType) {
        this.signInType = signInType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getActiveDateDesc() {
        return activeDateDesc;
    }

    public void setActiveDateDesc(String activeDateDesc) {
        this.activeDateDesc = activeDateDesc;
    }

    public String getActiveDateBriefDesc() {
        return activeDateBriefDesc;
    }

    public void setActiveDateBriefDesc(String activeDateBriefDesc) {
        this.activeDateBriefDesc = activeDateBriefDesc;
    }

    public String getCreatorDesc() {
        return creatorDesc;
    }

    public void setCreatorDesc(String creatorDesc) {
        this.creatorDesc = creatorDesc;
    }

    public String getPublishOfficeDesc() {
        return publishOfficeDesc;
    }

    public void setPublishOfficeDesc(String publishOfficeDesc) {
        this.publishOfficeDesc = publishOfficeDesc;
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getSelectLevels() {
        return selectLevels;
    }

    public void setSelectLevels(String selectLevels) {
        this.selectLevels = selectLevels;
    }

    public String getActivityOperate() {
        return activityOperate;
    }

    public void setActivityOperate(String activityOperate) {
        this.activityOperate = activityOperate;
    }

    public String getCancelRemark() {
        return cancelRemark;
    }

    public void setCancelRemark(String cancelRemark) {
        this.cancelRemark = cancelRemark;
    }

    @Override
    public String toString() {
        // Builds a debug string of every field: strings are wrapped in single quotes and print as
        // 'null' when unset, numbers print bare, and the arrays go through Arrays.toString, so
        // {"a","b"} prints as [a, b] and a null array as null. A new field shows up here only if
        // added by hand.
        return "BDOActivity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", activeDateBriefDesc='" + activeDateBriefDesc + '\'' +
                ", activeDateDesc='" + activeDateDesc + '\'' +
                ", activeDateStart='" + activeDateStart + '\'' +
                ", activeDateEnd='" + activeDateEnd + '\'' +
                ", signInType='" + signInType + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", picture='" + picture + '\'' +
                ", content='" + content + '\'' +
                ", addressDesc='" + addressDesc + '\'' +
                ", addressDetail='" + addressDetail + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", registerCutDate='" + registerCutDate + '\'' +
                ", maxUserCount=" + maxUserCount +
                ", registerUserCount='" + registerUserCount + '\'' +
                ", randomUserCount=" + randomUserCount +
                ", selectOfficeIds='" + selectOfficeIds + '\'' +
                ", selectLevels='" + selectLevels + '\'' +
                ", userIds=" + Arrays.toString(userIds) +
                ", orderValues=" + Arrays.toString(orderValues) +
                ", status='" + status + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", userStatusDesc='" + userStatusDesc + '\'' +
                ", limitActiveDate='" + limitActiveDate + '\'' +
                ", limitRegisterCutDate='" + limitRegisterCutDate + '\'' +
                ", limitUpdateDate='" + limitUpdateDate + '\'' +
                ", creatorDesc='" + creatorDesc + '\'' +
                ", publishOfficeDesc='" + publishOfficeDesc + '\'' +
                ", creatorUserId='" + creatorUserId + '\'' +
                ", activityOperate='" + activityOperate + '\'' +
                ", cancelRemark='" + cancelRemark + '\'' +
                '}';
    }
}
