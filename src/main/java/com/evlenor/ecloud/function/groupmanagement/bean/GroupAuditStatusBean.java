/*
 * Reports the audit state of a join request as a numeric code plus an optional reason. A new
 * instance has audit 0, which matches none of the listed states.
 */
package com.evlenor.ecloud.function.groupmanagement.bean;

/**
 * 群验证状态查询结果：audit 1 已申请待审核，2 已同意，3 已拒绝
 */
public class GroupAuditStatusBean {
    private int audit;
    private String reason;

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
