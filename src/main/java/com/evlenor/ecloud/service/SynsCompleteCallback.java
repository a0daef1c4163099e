/*
 * No-argument completion hook, so implementers cannot tell which sync thread finished.
 */
package com.evlenor.ecloud.service;

/**
 * 同步线程结束回调：部门、人员部门、变更人员、头像同步线程保存完数据后调用
 */
public interface SynsCompleteCallback {

	void onSynsComplete();
}
