/*
 * Pairs a section title with its list of apps; the list is stored by reference, so later changes
 * to it show through getApps.
 */
package com.evlenor.ecloud.model;

import java.util.List;

/**
 * 工作台的一组应用
 */
public class WorkModel {
    private String workTitle;
    private List<AppModel> apps;

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public List<AppModel> getApps() {
        return apps;
    }

    public void setApps(List<AppModel> apps) {
        this.apps = apps;
    }
}
