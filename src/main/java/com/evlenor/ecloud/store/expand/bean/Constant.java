package com.evlenor.ecloud.store.expand.bean;

/**
 * 常量
 * 
 */
public interface Constant {
	/** 状态 - 正常(0)、删除(1) */
	public static final int NORMAL = 0, DELETED = 1;
}
