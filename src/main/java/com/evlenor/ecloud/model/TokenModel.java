/*
 * Holds an fdId and a label as plain strings, the same pair NoticeModel starts with, with no
 * checks on either.
 */
package com.evlenor.ecloud.model;

public class TokenModel {

    private String fdId;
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
}
