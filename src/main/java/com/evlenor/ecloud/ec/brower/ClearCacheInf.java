/*
 * Declares one callback, clearCache, for implementers that clear web cache.
 */
package com.evlenor.ecloud.ec.brower;

/**
 * 清除web缓存
 *
 */
public interface ClearCacheInf {
    public void clearCache();
}
