/*
 * Describes one menu entry whose name, code and icon are fixed at construction, leaving the unread
 * count as the only value that can change.
 */
package com.evlenor.ecloud.model;

public class MyMenuModel {
    private final String menucode;
    private final String menuName;
    private final int iconRes;
    private int unReadCount;

    /**
     * Arguments come as name, then code, then icon, while the fields are declared code first, so
     * swapping the two strings at a call site still compiles.
     */
    public MyMenuModel(String menuName , String menucode,int iconRes) {
        this.iconRes = iconRes;
        this.menuName = menuName;
        this.menucode = menucode;
    }

    public String getMenucode() {
        return menucode;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
