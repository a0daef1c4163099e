/*
 * Page of app entries plus a total count. total is stored apart from the list and need not equal
 * its size, and list stays null until it is set.
 */
package com.evlenor.ecloud.model;

import java.util.List;

/**
 * 精选应用详情列表（app/list）
 */
public class AppDetailListModel {
    private int total;
    private List<AppModel> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AppModel> getList() {
        return list;
    }

    public void setList(List<AppModel> list) {
        this.list = list;
    }
}
