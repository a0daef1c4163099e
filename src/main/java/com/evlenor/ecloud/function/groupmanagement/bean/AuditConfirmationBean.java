/*
 * Holds an admin's decision on a pending group-join request as plain mutable properties with no
 * validation. requestid names the request; groupid and groupname name the group; inviter,
 * applicant and admin ids and names identify the people; action holds the decision. The class has
 * no annotations, so any mapper that reads it reflectively keys on these exact field names.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

/**
 * 群成员添加审核确认（管理员同意、拒绝或忽略）
 */
public class AuditConfirmationBean {
    private String groupid;
    private String groupname;
    private String type;
    /**
     * The person ids are primitive int, so an unset id reads as 0 rather than null. A caller
     * cannot tell a missing id from a real 0.
     */
    private int inviterid;
    private String invitername;
    private int applicantid;
    private String applicant;
    private String reasons;
    /**
     * action is free text, and this class checks it against no set of allowed values.
     */
    private String action;
    private String requestid;
    private int adminid;
    private String admincode;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInviterid() {
        return inviterid;
    }

    public void setInviterid(int inviterid) {
        this.inviterid = inviterid;
    }

    public String getInvitername() {
        return invitername;
    }

    public void setInvitername(String invitername) {
        this.invitername = invitername;
    }

    public int getApplicantid() {
        return applicantid;
    }

    public void setApplicantid(int applicantid) {
        this.applicantid = applicantid;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public int getAdminid() {
        return adminid;
    }

    public void setAdminid(int adminid) {
        this.adminid = adminid;
    }

    public String getAdmincode() {
        return admincode;
    }

    public void setAdmincode(String admincode) {
        this.admincode = admincode;
    }
}
