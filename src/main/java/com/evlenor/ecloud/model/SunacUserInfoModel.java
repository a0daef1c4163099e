/*
 * Holds the three string fields of an employee lookup reply as received; delflg is text rather
 * than a boolean, so it must be compared by its exact string value.
 */
package com.evlenor.ecloud.model;

/**
 * 按员工号查询的用户信息
 */
public class SunacUserInfoModel {
    private String empCname;
    private String empAdname;
    private String delflg;

    public String getEmpCname() {
        return empCname;
    }

    public void setEmpCname(String empCname) {
        this.empCname = empCname;
    }

    public String getEmpAdname() {
        return empAdname;
    }

    public void setEmpAdname(String empAdname) {
        this.empAdname = empAdname;
    }

    public String getDelflg() {
        return delflg;
    }

    public void setDelflg(String delflg) {
        this.delflg = delflg;
    }
}
