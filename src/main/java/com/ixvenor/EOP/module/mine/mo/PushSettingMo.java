/*
 * Bean for one app's notification settings: the app's identity, the owning login name, and four
 * switches for alert, notice, tone and vibration. Gson fills it from JSON either as a single
 * object or as a list. The setters allow each value to be changed after parsing.
 */
package com.ixvenor.EOP.module.mine.mo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用消息通知配置（notice-config）
 */
public class PushSettingMo implements Serializable {

    private String appId;
    private String appKey;
    private String appName;
    private String loginName;
    /**
     * Booleans default to false, so a switch missing from the JSON reads as off.
     */
    private boolean enableAlert;
    private boolean doNotice;
    private boolean doTone;
    private boolean doVibration;

    /**
     * Parses a single JSON object; a null input string gives null.
     */
    public static PushSettingMo objectFromData(String str) {
        return new Gson().fromJson(str, PushSettingMo.class);
    }

    /**
     * The TypeToken subclass keeps the element type, so the list holds PushSettingMo objects
     * rather than Gson's generic maps.
     */
    public static List<PushSettingMo> arrayPushSettingMoFromData(String str) {
        Type listType = new TypeToken<ArrayList<PushSettingMo>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public boolean isEnableAlert() {
        return enableAlert;
    }

    public void setEnableAlert(boolean enableAlert) {
        this.enableAlert = enableAlert;
    }

    public boolean isDoNotice() {
        return doNotice;
    }

    public void setDoNotice(boolean doNotice) {
        this.doNotice = doNotice;
    }

    public boolean isDoTone() {
        return doTone;
    }

    public void setDoTone(boolean doTone) {
        this.doTone = doTone;
    }

    public boolean isDoVibration() {
        return doVibration;
    }

    public void setDoVibration(boolean doVibration) {
        this.doVibration = doVibration;
    }
}
