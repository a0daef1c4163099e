/*
 * Serializable record of one organization unit: its id, parent id, parentIds, display name, codes,
 * sort values and delta flag. All are held as strings, with no parsing or checks.
 */
package com.briroza.platform.common.module.organization.entities;

import java.io.Serializable;

/**
 * 组织机构
 */
public class OrganizationTree implements Serializable {
    private String id;
    /**
     * parentId and parentIds are separate fields, and nothing in this class keeps them consistent
     * with each other.
     */
    private String parentId;
    private String objname;
    private String orgCode;
    /**
     * sortCode and sort are strings, so if they are compared as they stand, "10" comes before "9".
     */
    private String sortCode;
    private String sort;
    private String parentIds;
    private String deltaFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getObjname() {
        return objname;
    }

    public void setObjname(String objname) {
        this.objname = objname;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public String getDeltaFlag() {
        return deltaFlag;
    }

    public void setDeltaFlag(String deltaFlag) {
        this.deltaFlag = deltaFlag;
    }
}

