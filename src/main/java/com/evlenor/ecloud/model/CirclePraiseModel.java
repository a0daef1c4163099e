/*
 * Holds one praise on a circle post: its own id, the post id, the praising user's id, name and
 * avatar, and a time. CircleItemModel searches lists of praises by zanuserid and reads zanid as
 * the current user's praise id.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class CirclePraiseModel implements Serializable {
    /**
     * A boxed Long. CircleItemModel.getCurUserFavortId unboxes it, so a null here makes that call
     * throw once the user matches.
     */
    private Long zanid;
    private Long workzoomid;
    private Integer zanuserid;
    private String zanusername;
    private String zanuserimg;
    private Integer zantime;


    public Long getZanid() {
        return zanid;
    }

    public void setZanid(Long zanid) {
        this.zanid = zanid;
    }

    public Long getWorkzoomid() {
        return workzoomid;
    }

    public void setWorkzoomid(Long workzoomid) {
        this.workzoomid = workzoomid;
    }

    public Integer getZanuserid() {
        return zanuserid;
    }

    public void setZanuserid(Integer zanuserid) {
        this.zanuserid = zanuserid;
    }

    public String getZanusername() {
        return zanusername;
    }

    public void setZanusername(String zanusername) {
        this.zanusername = zanusername;
    }

    public String getZanuserimg() {
        return zanuserimg;
    }

    public void setZanuserimg(String zanuserimg) {
        this.zanuserimg = zanuserimg;
    }

    public Integer getZantime() {
        return zantime;
    }

    public void setZantime(Integer zantime) {
        this.zantime = zantime;
    }
}
