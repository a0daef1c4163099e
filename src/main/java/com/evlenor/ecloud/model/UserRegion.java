/*
 * Holds one region's id, name, parent id and update type, with toString giving only the name;
 * nothing here checks that parentid matches an existing region.
 */
package com.evlenor.ecloud.model;

/*
 * 描述：地域
 */
public class UserRegion {
    private int regionid;
    private String regionname;
    private int parentid;
    private int updatetype;

    public int getRegionid() {
        return regionid;
    }

    public void setRegionid(final int regionid) {
        this.regionid = regionid;
    }

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(final String regionname) {
        this.regionname = regionname;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(final int parentid) {
        this.parentid = parentid;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(final int updatetype) {
        this.updatetype = updatetype;
    }

    /** 选择地区的列表显示地区名 */
    @Override
    public String toString() {
        // Returns regionname as it is, so it returns null when no name was set, and string
        // concatenation would then print null.
        return regionname;
    }
}
