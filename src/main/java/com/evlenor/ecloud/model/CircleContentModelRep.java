/*
 * Mirrors CircleContentModel without the post id and publish time, and with pubimgmov as a list of
 * PhotoInfos instead of a String. Because it has no id or time, it describes a post's content and
 * its publisher only and cannot identify a stored post by itself. The department accessors carry
 * the same capitalized name, PubUserdept, as in CircleContentModel.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;
import java.util.List;

public class CircleContentModelRep implements Serializable {
    private Integer pubuserid;//发布者id
    private String pubusername;//发布者名称
    private String pubuserimg;//发布者头像
    private String pubuserdept;
    private String pubtitle;//发布消息详情
    private Integer pubtype;//类型 0
    private String publink;//分享链接 ""
    private String publinkimg;//分享链接图片 ""
    /**
     * The list is stored and returned by reference, so changes a caller makes to it after calling
     * setPubimgmov also appear through getPubimgmov.
     */
    private List<PhotoInfos> pubimgmov;//文字说明图片 ""

    public String getPubUserdept() {
        return pubuserdept;
    }

    public void setPubUserdept(String pubUserdept) {
        this.pubuserdept = pubUserdept;
    }

    public Integer getPubuserid() {
        return pubuserid;
    }

    public void setPubuserid(Integer pubuserid) {
        this.pubuserid = pubuserid;
    }

    public String getPubusername() {
        return pubusername;
    }

    public void setPubusername(String pubusername) {
        this.pubusername = pubusername;
    }

    public String getPubuserimg() {
        return pubuserimg;
    }

    public void setPubuserimg(String pubuserimg) {
        this.pubuserimg = pubuserimg;
    }

    public String getPubtitle() {
        return pubtitle;
    }

    public void setPubtitle(String pubtitle) {
        this.pubtitle = pubtitle;
    }

    public Integer getPubtype() {
        return pubtype;
    }

    public void setPubtype(Integer pubtype) {
        this.pubtype = pubtype;
    }

    public String getPublink() {
        return publink;
    }

    public void setPublink(String publink) {
        this.publink = publink;
    }

    public String getPublinkimg() {
        return publinkimg;
    }

    public void setPublinkimg(String publinkimg) {
        this.publinkimg = publinkimg;
    }

    public List<PhotoInfos> getPubimgmov() {
        return pubimgmov;
    }

    public void setPubimgmov(List<PhotoInfos> pubimgmov) {
        this.pubimgmov = pubimgmov;
    }

}
