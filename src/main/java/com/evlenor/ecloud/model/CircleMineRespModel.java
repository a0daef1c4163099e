/*
 * Response body for a user's own circle feed: a status code, a more flag, a to timestamp, and
 * three separate lists of posts, praises and comments. Its shape matches CircleRequestModel except
 * that it has no from field. Praises and comments aren't nested under their posts, so linking them
 * to posts goes through their workzoomid.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class CircleMineRespModel {
    private Integer code;
    private Integer more;//0：该用户没有更多数据；1：有更多数据提供获取。
    private Integer to;//拉取转发记录的end time戳，或者是拉取到的第一条状态的时间戳
    private List<CircleContentModel> workzoom;
    private List<CirclePraiseModel> zan;
    private List<CircleCommentModel> pinglun;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getMore() {
        return more;
    }

    public void setMore(Integer more) {
        this.more = more;
    }

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

    public List<CircleContentModel> getWorkzoom() {
        return workzoom;
    }

    public void setWorkzoom(List<CircleContentModel> workzoom) {
        this.workzoom = workzoom;
    }

    public List<CirclePraiseModel> getZan() {
        return zan;
    }

    public void setZan(List<CirclePraiseModel> zan) {
        this.zan = zan;
    }

    public List<CircleCommentModel> getPinglun() {
        return pinglun;
    }

    public void setPinglun(List<CircleCommentModel> pinglun) {
        this.pinglun = pinglun;
    }
}
