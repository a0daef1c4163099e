/*
 * The response to publishing a comment: a status code plus the comment's id, which has the same
 * Integer type as CircleCommentModel's pinglunid.
 */
package com.evlenor.ecloud.model;

public class CommentPublishRespModel {
    private Integer code;
    private Integer pinglunid;//评论id
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getPinglunid() {
        return pinglunid;
    }

    public void setPinglunid(Integer pinglunid) {
        this.pinglunid = pinglunid;
    }
}
