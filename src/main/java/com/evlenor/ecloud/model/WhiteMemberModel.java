/*
 * Holds one special-whitelist record: the shielded person's id, the whitelisted id, the whitelist
 * timestamp at shielding, an operation type and an id type. All values are ints with plain
 * accessors, and toString prints them for logs.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：专属白名单数据
*/
public class WhiteMemberModel {
    /** 自己的ID	，当自己是被屏蔽者时，为被屏蔽之人*/
    private int specialId;

    /**白名单人员的的带“level”角色员工id	*/
    private int whiteId;

    /**屏蔽时的白名单时间戳*/
    private int WhiteTimeStamp;

    /**	0：新增   1：“删除”*/
    private int operType;

    /**	0：标识为  员工（白名单有效）   1：标识为组织(白名单暂未使用)*/
    private int idType;

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(final int specialId) {
        this.specialId = specialId;
    }

    public int getWhiteId() {
        return whiteId;
    }

    public void setWhiteId(final int whiteId) {
        this.whiteId = whiteId;
    }

    public int getWhiteTimeStamp() {
        return WhiteTimeStamp;
    }

    /**
     * The field is named WhiteTimeStamp with a capital W, which is why this setter can assign it
     * without this. while its parameter is whiteTimeStamp.
     */
    public void setWhiteTimeStamp(final int whiteTimeStamp) {
        WhiteTimeStamp = whiteTimeStamp;
    }

    public int getOperType() {
        return operType;
    }

    /**
     * The 0 add and 1 delete meanings are not checked; any other int is stored as is.
     */
    public void setOperType(final int operType) {
        this.operType = operType;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(final int idType) {
        this.idType = idType;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order under the class name, using the field's own
        // capitalised name WhiteTimeStamp.
        return "WhiteMemberModel [specialId=" + specialId + ", whiteId=" + whiteId + ", WhiteTimeStamp=" + WhiteTimeStamp
                + ", operType=" + operType + ", idType=" + idType + "]";
    }

}
