/*
 * Pairs a login type with an online type as two ints, both 0 until set; this class gives neither
 * value any meaning.
 */
package com.evlenor.ecloud.model;

public class UserStatus {
    private int logintype;
    private int onLinetype;

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(final int logintype) {
        this.logintype = logintype;
    }

    public int getOnLinetype() {
        return onLinetype;
    }

    public void setOnLinetype(final int onLinetype) {
        this.onLinetype = onLinetype;
    }
}
