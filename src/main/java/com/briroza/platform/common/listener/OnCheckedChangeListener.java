package com.briroza.platform.common.listener;

/**
 * 组织树里勾选、取消勾选人员
 */
public interface OnCheckedChangeListener {

    void addUser(String id);

    void removeUser(String id);
}
