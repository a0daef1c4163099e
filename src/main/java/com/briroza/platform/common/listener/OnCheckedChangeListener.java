/*
 * Receives the user id each time a person is checked (addUser) or unchecked (removeUser).
 */
package com.briroza.platform.common.listener;

/**
 * 组织架构选人：勾选或取消勾选一个人员时通知已选人员栏
 */
public interface OnCheckedChangeListener {
    void addUser(String id);

    void removeUser(String id);
}
