/*
 * Gives out a single instance, created on the first getInstance call through the nested holder
 * class.
 */
package com.evlenor.ecloud.store;

/**
 * 轻应用 (light_app) of the logged-in user.
 */
public final class LightAppDao {

    public static LightAppDao getInstance() {
        return LightAppDaoHolder.INSTANCE;
    }

    private static class LightAppDaoHolder {
        private static final LightAppDao INSTANCE = new LightAppDao();
    }
}
