/*
 * Holds one notice entry entirely as strings: an fdId, a label, the issuing department name,
 * publish time, read count and an href. Because count and time stay text, any sorting or
 * arithmetic needs parsing by the caller.
 */
package com.evlenor.ecloud.model;

public class NoticeModel {
    private String fdId;
    private String docDeptName;
    private String docPublishTime;
    /**
     * Kept as a String, so "9" sorts after "10" in a text comparison; parse it before comparing
     * counts.
     */
    private String docReadCount;
    private String href;
    private String label;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDocDeptName() {
        return docDeptName;
    }

    public void setDocDeptName(String docDeptName) {
        this.docDeptName = docDeptName;
    }

    public String getDocPublishTime() {
        return docPublishTime;
    }

    public void setDocPublishTime(String docPublishTime) {
        this.docPublishTime = docPublishTime;
    }

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
