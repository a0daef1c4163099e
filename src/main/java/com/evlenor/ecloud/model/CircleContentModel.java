/*
 * Holds one circle post as it is shown. It stores the post id, the publisher's id, name, avatar
 * and department, the text, a type code, a shared link with its image, an Integer publish time and
 * a String for attached images. CircleItemModel wraps it together with lists of praises and
 * comments, and the feed response models carry lists of it. The department accessors are named
 * getPubUserdept and setPubUserdept while the field is pubuserdept, so a bean-based mapper sees
 * the property as pubUserdept.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class CircleContentModel implements Serializable {
    /**
     * Post id. Each praise and each comment points back to its post through its own workzoomid of
     * the same Long type.
     */
    private Long workzoomid;
    private Integer pubuserid;//发布者id
    private String pubusername;//发布者名称
    private String pubuserimg;//发布者头像
    private String pubuserdept;
    private String pubtitle;//发布消息详情
    private Integer pubtype;//类型 0
    private String publink;//分享链接 ""
    private String publinkimg;//分享链接图片 ""
    private Integer pubtime;//发布时间 151939535
    /**
     * Images are held here as a single String, whereas CircleContentModelRep holds the same field
     * as a list of PhotoInfos.
     */
    private String pubimgmov;//文字说明图片 ""

    public String getPubUserdept() {
        return pubuserdept;
    }

    public void setPubUserdept(String pubUserdept) {
        this.pubuserdept = pubUserdept;
    }

    public Long getWorkzoomid() {
        return workzoomid;
    }

    public void setWorkzoomid(Long workzoomid) {
        this.workzoomid = workzoomid;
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

    public Integer getPubtime() {
        return pubtime;
    }

    public void setPubtime(Integer pubtime) {
        this.pubtime = pubtime;
    }

    public String getPubimgmov() {
        return pubimgmov;
    }

    public void setPubimgmov(String pubimgmov) {
        this.pubimgmov = pubimgmov;
    }
}
