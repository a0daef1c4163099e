/*
 * Holds one company's id, its Chinese and English names, and a set of update timestamps, one for
 * each kind of directory data such as the people tree, departments, users, contacts, ranks and
 * positions. Every private field starts at 0 or an empty string, so a new instance reads as never
 * updated rather than null. Accessor names are all lowercase after get or set, for example
 * geteupdatetime. One field and its accessors are spelled uupdatetme, so callers must use exactly
 * those names.
 */
package com.evlenor.ecloud.model;

public class CompanyInfo {
    private int companyid = 0; // 公司ID（企业ID）
    private String name = ""; // 公司名称
    private int eupdatetime = 0; // 人员树更新时间
    private int dupdatetime = 0; // 部门树更新时间
    private int uupdatetme = 0; // 用户信息更新时间
    private int duupdatetime = 0; // 部门用户关系更新时间
    private int contacttime = 0; // 公司手机通讯录更新时间
    private int albumtime = 0; // 公司通讯录相册更新时间
    private int infotime = 0; // 公司信息更新时间
    private int companytime = 0; // 公司个性化配置信息更新时间
    private int eranktime = 0; // 职级更新时间
    private int positiontime = 0; // 职务更新时间
    private int regiontime = 0; // 分公司更新时间
    private String name_en = ""; // 公司英文名称
    /**
     * A public field with no accessors and no initializer, so it starts at 0 like the others. It
     * is separate from the private dupdatetime, which is read and written only through
     * setdupdatetime and getdupdatetime.
     */
    public int dupdatetime_server;

    public void setcompanyid(int companyid) {
        this.companyid = companyid;
    }

    public int getcompanyid() {
        return this.companyid;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getname() {
        return this.name;
    }

    public void seteupdatetime(int eupdatetime) {
        this.eupdatetime = eupdatetime;
    }

    public int geteupdatetime() {
        return this.eupdatetime;
    }

    public void setdupdatetime(int dupdatetime) {
        this.dupdatetime = dupdatetime;
    }

    public int getdupdatetime() {
        return this.dupdatetime;
    }

    public void setuupdatetme(int uupdatetme) {
        this.uupdatetme = uupdatetme;
    }

    public int getuupdatetme() {
        return this.uupdatetme;
    }

    public void setduupdatetime(int duupdatetime) {
        this.duupdatetime = duupdatetime;
    }

    public int getduupdatetime() {
        return this.duupdatetime;
    }

    public void setcontacttime(int contacttime) {
        this.contacttime = contacttime;
    }

    public int getcontacttime() {
        return this.contacttime;
    }

    public void setalbumtime(int albumtime) {
        this.albumtime = albumtime;
    }

    public int getalbumtime() {
        return this.albumtime;
    }

    public void setinfotime(int infotime) {
        this.infotime = infotime;
    }

    public int getinfotime() {
        return this.infotime;
    }

    public void setcompanytime(int companytime) {
        this.companytime = companytime;
    }

    public int getcompanytime() {
        return this.companytime;
    }

    public void seteranktime(int eranktime) {
        this.eranktime = eranktime;
    }

    public int geteranktime() {
        return this.eranktime;
    }

    public void setpositiontime(int positiontime) {
        this.positiontime = positiontime;
    }

    public int getpositiontime() {
        return this.positiontime;
    }

    public void setregiontime(int regiontime) {
        this.regiontime = regiontime;
    }

    public int getregiontime() {
        return this.regiontime;
    }

    public void setname_en(String name_en) {
        this.name_en = name_en;
    }

    public String getname_en() {
        return this.name_en;
    }
}
