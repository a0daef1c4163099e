/*
 * Holds one rank's id, name and update type with no logic, so an unset rankid reads as 0 and an
 * unset rankname as null.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：职级
 */
public class UserRank {
    private int rankid;
    private String rankname;
    /**
     * updatetype is a raw int stored as given, with no check on its value.
     */
    private int updatetype;

    public int getRankid() {
        return rankid;
    }

    public void setRankid(final int rankid) {
        this.rankid = rankid;
    }

    public String getRankname() {
        return rankname;
    }

    public void setRankname(final String rankname) {
        this.rankname = rankname;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(final int updatetype) {
        this.updatetype = updatetype;
    }
}
