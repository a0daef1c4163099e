package com.briroza.platform.common.api;

/**
 * 发现（说说）模块的管理器
 */
public interface IZoneManager {
}
