/*
 * Returns the zone and group managers; an implementation decides which concrete managers back
 * them.
 */
package com.briroza.platform.common.application;

import com.briroza.platform.common.api.IGroupManager;
import com.briroza.platform.common.api.IZoneManager;

/**
 * 各业务模块管理器的工厂，由应用创建
 */
public interface IManagerFactory {

    IZoneManager getZoneManager();

    IGroupManager getGroupManager();
}
