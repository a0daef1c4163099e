/*
 * A response that carries a status code with lists of praises and comments. Unlike the feed
 * models, it names the praise list dianzan rather than zan, so anything that maps by field or
 * accessor name must use that key.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class CircleUpdateResponseModel {
    private Integer code;
    private List<CirclePraiseModel> dianzan;
    private List<CircleCommentModel> pinglun;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<CirclePraiseModel> getDianzan() {
        return dianzan;
    }

    public void setDianzan(List<CirclePraiseModel> dianzan) {
        this.dianzan = dianzan;
    }

    public List<CircleCommentModel> getPinglun() {
        return pinglun;
    }

    public void setPinglun(List<CircleCommentModel> pinglun) {
        this.pinglun = pinglun;
    }
}
