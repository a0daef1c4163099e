/*
 * Plain mutable name and value pair, one getter and setter each and no logic; both start null.
 */
package com.evlenor.ecloud.expand.platform;

/**
 * 公众号资料的一项：名称和内容
 */
public class PlatInfoModel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
