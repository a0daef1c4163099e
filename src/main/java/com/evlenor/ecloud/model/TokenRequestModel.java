/*
 * Carries the fields sent when applying for a token: user code, terminal, user id, t, mdkey and a
 * password. Each is boxed or a String, so each stays null until set.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：token申请
*/
public class TokenRequestModel {
    private String usercode;
    private Integer terminal;
    private Long userid;
    private Long t;
    private String mdkey;
    private String password;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    /**
     * Unboxing an unset terminal into an int, as PublicModel.setTerminal requires, throws
     * NullPointerException.
     */
    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getT() {
        return t;
    }

    public void setT(Long t) {
        this.t = t;
    }

    public String getMdkey() {
        return mdkey;
    }

    public void setMdkey(String mdkey) {
        this.mdkey = mdkey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
