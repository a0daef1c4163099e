/*
 * Carries terminal, user id, t, mdkey and a size string; terminal and user id are boxed, so they
 * stay null until set, unlike the primitives in PublicModel, which default to 0.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：得到运行广告路径需要传递的请求参数
*/
public class OperateAdRequestModel {
    private Integer terminal;
    private Long userid;
    private Long t;
    private String mdkey;
    /**
     * size is free text; no format or value is checked here.
     */
    private String size;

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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
