/*
 * Holds a group-assistant invitation message: the group, the inviter, the invited user, the
 * applicant, the request id, the action taken and any reasons. It implements FunctionModel, so
 * message-handling code can tell it apart through getFunctionType, which returns INVITE_GROUP. Its
 * fields match JoinGroupBean field for field, so the two classes differ only in the function type
 * they report.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

import com.evlenor.ecloud.function.FunctionModel;

/**
 * 群助手消息：邀请入群（type inviteGroup）
 */
public class InviteGroupBean implements FunctionModel {
    private String type;
    private String groupid;
    private String groupname;
    /**
     * The three person ids are primitive int, so an id missing from the source reads as 0, while
     * the matching name stays null.
     */
    private int inviterid;
    private String invitername;
    private int beinviterid;
    private String beinvitername;
    private int applicantid;
    private String applicant;
    private String requestid;
    /**
     * action and reasons are plain strings. No value set is enforced here, and both stay null
     * until filled.
     */
    private String action;
    private String reasons;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public int getBeinviterid() {
        return beinviterid;
    }

    public void setBeinviterid(int beinviterid) {
        this.beinviterid = beinviterid;
    }

    public String getBeinvitername() {
        return beinvitername;
    }

    public void setBeinvitername(String beinvitername) {
        this.beinvitername = beinvitername;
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

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    @Override
    public int getFunctionType() {
        return INVITE_GROUP;
    }

}
