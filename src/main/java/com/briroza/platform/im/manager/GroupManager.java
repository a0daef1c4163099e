/*
 * Single app-wide group manager, created on the first getInstance. It keeps only the application
 * context, so it does not hold an activity.
 */
package com.briroza.platform.im.manager;

import android.content.Context;

import com.briroza.platform.common.api.IGroupManager;

/**
 * 群组管理器，一个应用一个
 */
public class GroupManager implements IGroupManager {

    private static GroupManager instance;

    private Context context;

    private GroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Because the method is synchronized, concurrent first calls share one instance; the context
     * passed on later calls is ignored.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }
}
