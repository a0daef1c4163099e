/*
 * Carries one comment on a circle post. It holds the post it belongs to (workzoomid), its own id,
 * the id of the comment it answers, the commenter's id, name and avatar, the text, and a time that
 * is already formatted as a string. All fields are boxed types or Strings, so any of them can be
 * null when the source data leaves it out, and the getters return whatever is stored.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class CircleCommentModel implements Serializable {
    private Integer pinglunid;
    private Long workzoomid;
    /**
     * Id of the comment this one answers. The answered user is kept separately in topinglunuser as
     * a String, while pnuserid holds the commenter as an Integer.
     */
    private Integer topinglunid;
    private Integer pnuserid;//评论者id
    private String topinglunuser;//回复人的userid，不是topinglun id
    private String pnusername;
    private String pnuserimg;
    private String content;
    private String pingluntime;//评论时间字符串

    public String getTopinglunuser() {
        return topinglunuser;
    }

    public void setTopinglunuser(String topinglunuser) {
        this.topinglunuser = topinglunuser;
    }

    public Integer getPinglunid() {
        return pinglunid;
    }

    public void setPinglunid(Integer pinglunid) {
        this.pinglunid = pinglunid;
    }

    public Long getWorkzoomid() {
        return workzoomid;
    }

    public void setWorkzoomid(Long workzoomid) {
        this.workzoomid = workzoomid;
    }

    public Integer getTopinglunid() {
        return topinglunid;
    }

    public void setTopinglunid(Integer topinglunid) {
        this.topinglunid = topinglunid;
    }

    public Integer getPnuserid() {
        return pnuserid;
    }

    public void setPnuserid(Integer pnuserid) {
        this.pnuserid = pnuserid;
    }

    public String getPnusername() {
        return pnusername;
    }

    public void setPnusername(String pnusername) {
        this.pnusername = pnusername;
    }

    public String getPnuserimg() {
        return pnuserimg;
    }

    public void setPnuserimg(String pnuserimg) {
        this.pnuserimg = pnuserimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPingluntime() {
        return pingluntime;
    }

    public void setPingluntime(String pingluntime) {
        this.pingluntime = pingluntime;
    }
}
