package com.briroza.platform.common.api;

/**
 * 群组管理器
 */
public interface IGroupManager {
}
