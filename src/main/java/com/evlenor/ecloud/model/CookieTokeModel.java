/*
 * Single sign-on cookie description, with its name, value and owning domain kept as three plain
 * strings with getters and setters and no validation.
 */
package com.evlenor.ecloud.model;

/**
 * 单点登录 cookie：名称、值和所属域（sso/getToken）
 */
public class CookieTokeModel {
    private String name;
    private String token;
    private String domain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
