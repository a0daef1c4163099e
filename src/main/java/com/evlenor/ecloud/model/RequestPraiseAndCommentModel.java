/*
 * Carries two Long values for a praise and comment request, a workzoom id and a from value, each
 * null until set.
 */
package com.evlenor.ecloud.model;

public class RequestPraiseAndCommentModel {
    private Long workzoomid;
    private Long from;

    public Long getWorkzoomid() {
        return workzoomid;
    }

    public void setWorkzoomid(Long workzoomid) {
        this.workzoomid = workzoomid;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }
}
