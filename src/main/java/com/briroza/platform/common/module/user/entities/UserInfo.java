/*
 * Holds one person's data as a Serializable bean. UserDao.cursor2User fills the fields from id
 * through selfRemark from sys_user rows, and Json2ObjUtils fills the bean from the login response.
 * UserDao does not store the fields after selfRemark; they live only in memory or in serialized
 * copies.
 */
package com.briroza.platform.common.module.user.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 人员信息
 */
public class UserInfo implements Serializable {
    /**
     * Primary key of sys_user; sync deletes, getUserInfoById and node ids all use it.
     */
    private String id;
    /**
     * Primary department; it becomes the parent of the person's tree node.
     */
    private String orgId;
    /**
     * Account name; UserDao looks it up case-insensitively, and after sign-in it is passed as the
     * IM login name.
     */
    private String empAdname;
    private String empId;
    /**
     * Copied onto tree nodes as both display name and name.
     */
    private String empCname;
    private String mail;
    private String phone;
    private String mphone;
    private String actype;
    private String avatar;
    private String gender;
    private String cityname;
    /**
     * Matched exactly by getUserInfoByFullNameSpell and as a substring in searches.
     */
    private String fullNameSpell;
    /**
     * Searched as a substring and used as the second sort key, after sort, in person lists.
     */
    private String firstNameSpell;
    /**
     * Compared by exact equality with the position names in the filtered search, and copied onto
     * nodes.
     */
    private String byzd1;
    private String managerFlag;
    private String grade;
    /**
     * Primitive, so a NULL column or a missing JSON key leaves 0; it is the first sort key in
     * person lists.
     */
    private int sort;
    private String hiddenEmail;
    private String hiddenPhone;
    /**
     * Boxed: rows from the database always set it, with NULL read as 0, but JSON without the key
     * leaves it null, so unboxing needs a check.
     */
    private Long hirdate;
    private String secretMobile;
    /**
     * Only "1" counts as enabled in the IM-mode filters; null or any other value is excluded.
     */
    private String imEnable;
    /**
     * Comma-separated department ids without spaces; listing by department matches whole ids
     * within this value.
     */
    private String otherOfficeIds;
    private String otherPositionNames;
    /**
     * "1" hides the person from department listings and searches; null is treated as "0".
     */
    private String hiddenFlag;
    private String otherFullOfficeIds;
    /**
     * Backup mobile, backup phone and remark are the only fields that updateUser changes locally.
     */
    private String backupMobile;
    private String backupTel;
    private String selfRemark;
    /**
     * Sync marker read only by updateUserByFlags to choose between deleting and replacing the row.
     */
    private String deltaFlag;
    /**
     * LoginTask copies this into BaseApplication.Token after a successful login.
     */
    private String openFireToken;
    /**
     * This field and the ones after it come only from JSON or in-memory setters; UserDao neither
     * reads nor writes them.
     */
    private int callCount;
    private boolean coerce;
    private boolean agreement;
    private boolean superAccountLogin;
    private List<String> attentionPO;
    private String isPartnerEmployee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getEmpAdname() {
        return empAdname;
    }

    public void setEmpAdname(String empAdname) {
        this.empAdname = empAdname;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpCname() {
        return empCname;
    }

    public void setEmpCname(String empCname) {
        this.empCname = empCname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMphone() {
        return mphone;
    }

    public void setMphone(String mphone) {
        this.mphone = mphone;
    }

    public String getActype() {
        return actype;
    }

    public void setActype(String actype) {
        this.actype = actype;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getFullNameSpell() {
        return fullNameSpell;
    }

    public void setFullNameSpell(String fullNameSpell) {
        this.fullNameSpell = fullNameSpell;
    }

    public String getFirstNameSpell() {
        return firstNameSpell;
    }

    public void setFirstNameSpell(String firstNameSpell) {
        this.firstNameSpell = firstNameSpell;
    }

    public String getByzd1() {
        return byzd1;
    }

    public void setByzd1(String byzd1) {
        this.byzd1 = byzd1;
    }

    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getHiddenEmail() {
        return hiddenEmail;
    }

    public void setHiddenEmail(String hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public String getHiddenPhone() {
        return hiddenPhone;
    }

    public void setHiddenPhone(String hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public Long getHirdate() {
        return hirdate;
    }

    public void setHirdate(Long hirdate) {
        this.hirdate = hirdate;
    }

    public String getSecretMobile() {
        return secretMobile;
    }

    public void setSecretMobile(String secretMobile) {
        this.secretMobile = secretMobile;
    }

    public String getImEnable() {
        return imEnable;
    }

    public void setImEnable(String imEnable) {
        this.imEnable = imEnable;
    }

    public String getOtherOfficeIds() {
        return otherOfficeIds;
    }

    public void setOtherOfficeIds(String otherOfficeIds) {
        this.otherOfficeIds = otherOfficeIds;
    }

    public String getOtherPositionNames() {
        return otherPositionNames;
    }

    public void setOtherPositionNames(String otherPositionNames) {
        this.otherPositionNames = otherPositionNames;
    }

    public String getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(String hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public String getOtherFullOfficeIds() {
        return otherFullOfficeIds;
    }

    public void setOtherFullOfficeIds(String otherFullOfficeIds) {
        this.otherFullOfficeIds = otherFullOfficeIds;
    }

    public String getBackupMobile() {
        return backupMobile;
    }

    public void setBackupMobile(String backupMobile) {
        this.backupMobile = backupMobile;
    }

    public String getBackupTel() {
        return backupTel;
    }

    public void setBackupTel(String backupTel) {
        this.backupTel = backupTel;
    }

    public String getSelfRemark() {
        return selfRemark;
    }

    public void setSelfRemark(String selfRemark) {
        this.selfRemark = selfRemark;
    }

    public String getDeltaFlag() {
        return deltaFlag;
    }

    public void setDeltaFlag(String deltaFlag) {
        this.deltaFlag = deltaFlag;
    }

    public String getOpenFireToken() {
        return openFireToken;
    }

    public void setOpenFireToken(String openFireToken) {
        this.openFireToken = openFireToken;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public boolean isCoerce() {
        return coerce;
    }

    public void setCoerce(boolean coerce) {
        this.coerce = coerce;
    }

    public boolean getAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }

    public boolean isSuperAccountLogin() {
        return superAccountLogin;
    }

    public void setSuperAccountLogin(boolean superAccountLogin) {
        this.superAccountLogin = superAccountLogin;
    }

    public List<String> getAttentionPO() {
        return attentionPO;
    }

    public void setAttentionPO(List<String> attentionPO) {
        this.attentionPO = attentionPO;
    }

    public String getIsPartnerEmployee() {
        return isPartnerEmployee;
    }

    public void setIsPartnerEmployee(String isPartnerEmployee) {
        this.isPartnerEmployee = isPartnerEmployee;
    }
}

