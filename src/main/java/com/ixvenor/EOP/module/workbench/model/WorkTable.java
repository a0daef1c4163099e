/*
 * Describes one workbench tile: its display name, icon, url for web apps, and the appKey that
 * selects a native module. It also records whether the web page shows a title and a click count
 * that WorkTableClickDelagate raises when the tile is tapped. It is a plain mutable bean and
 * Serializable, so it can go into an intent or bundle.
 */
package com.ixvenor.EOP.module.workbench.model;

import java.io.Serializable;

/**
 * 工作台上的一个应用
 */
public class WorkTable implements Serializable {

    private String id;
    private String name;
    /** 图标地址 */
    private String icon;
    /** H5 应用的地址 */
    private String url;
    /** 应用标识：原生模块据此打开，未读数也按它计 */
    private String appKey;
    /** 打开 H5 时是否显示标题栏 */
    private boolean needTitle = true;
    /**
     * Counts taps in memory only; it is raised by the click delegate and never reset here.
     */
    private int clickRate;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isNeedTitle() {
        return needTitle;
    }

    public void setNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
    }

    public int getClickRate() {
        return clickRate;
    }

    public void setClickRate(int clickRate) {
        this.clickRate = clickRate;
    }
}
