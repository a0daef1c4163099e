/*
 * Mutable pair of a user id and a change type code. The setters accept any int, and the class does
 * not limit the type to the codes listed.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：变更人员：用户ID和变更类型（2 资料变更，3 删除）
 */
public class ChangeEmployee {
    private int userid;
    private int updateType;

    public int getUserid() {
        return userid;
    }

    public void setUserid(final int userid) {
        this.userid = userid;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(final int updateType) {
        this.updateType = updateType;
    }
}
