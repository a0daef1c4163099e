/*
 * Bundles two lists of RequestPraiseAndCommentModel entries, one for praises (zan) and one for
 * comments (pinglun), with the same element type for both. The fields are package-private, so
 * classes in this package can reach them without the accessors.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class CircleUpdateRequestModel {
    List<RequestPraiseAndCommentModel> zan;
    List<RequestPraiseAndCommentModel> pinglun;

    public List<RequestPraiseAndCommentModel> getZan() {
        return zan;
    }

    public void setZan(List<RequestPraiseAndCommentModel> zan) {
        this.zan = zan;
    }

    public List<RequestPraiseAndCommentModel> getPinglun() {
        return pinglun;
    }

    public void setPinglun(List<RequestPraiseAndCommentModel> pinglun) {
        this.pinglun = pinglun;
    }
}
