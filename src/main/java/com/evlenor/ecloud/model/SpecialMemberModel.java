/*
 * Holds one monitored member record as four int codes; none is validated, so any number is
 * accepted and an unset code reads as 0.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：专属监控人员
 */
public class SpecialMemberModel {
    private int specialId;
    private int operType;
    private int idType;
    private int hideType;

    public int getSpecialId() {
        return specialId;
    }

    /**
     * The setters take final parameters, which only stops the parameter being reassigned inside
     * the setter and has no effect on callers.
     */
    public void setSpecialId(final int specialId) {
        this.specialId = specialId;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(final int operType) {
        this.operType = operType;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(final int idType) {
        this.idType = idType;
    }

    public int getHideType() {
        return hideType;
    }

    public void setHideType(final int hideType) {
        this.hideType = hideType;
    }
}
