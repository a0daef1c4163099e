/*
 * Mutable record for one public-account list row: account id, display name, logo and description.
 * All are strings with no checks, so any may be null.
 */
package com.evlenor.ecloud.http.request.bean;

/**
 * 公众号列表条目（getSubscriptionListReq）
 */
public class PlatformChatBean {
    /**
     * Held as a String here, whereas RequestFactory.queryPlatMenu takes the account id as an int.
     */
    private String accountid;
    private String username;
    private String logo;
    private String description;

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
