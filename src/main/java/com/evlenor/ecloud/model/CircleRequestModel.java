/*
 * Holds a circle feed page: a status code, a more flag, a time window from from to to, and lists
 * of posts, praises and comments. It has the same shape as CircleMineRespModel plus the from
 * bound.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class CircleRequestModel {
    private Integer code;
    private Integer more;//0：该用户没有更多数据；1：有更多数据提供获取。
    private Integer from;//拉取转发记录的start time戳
    private Integer to;//拉取转发记录的end time戳，或者是拉取到的第一条状态的时间戳
    /**
     * The three lists are independent of each other; each praise and each comment names its post
     * by workzoomid instead of being nested under it.
     */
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

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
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
