/*
 * Groups workbench tiles under a named category. The tile list starts empty rather than null, but
 * setWorkTables can replace it with any list, null included.
 */
package com.ixvenor.EOP.module.workbench.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作台分类，含其下的应用
 */
public class WorkTableCategory implements Serializable {

    private String id;
    private String name;
    private List<WorkTable> workTables = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkTable> getWorkTables() {
        return workTables;
    }

    public void setWorkTables(List<WorkTable> workTables) {
        this.workTables = workTables;
    }
}
