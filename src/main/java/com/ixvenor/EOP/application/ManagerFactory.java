/*
 * Supplies the platform's zone and group managers for the given context, creating each one on
 * first request and returning the cached instance afterwards.
 */
package com.ixvenor.EOP.application;

import android.content.Context;

import com.briroza.platform.common.api.IGroupManager;
import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.application.IManagerFactory;
import com.briroza.platform.im.manager.GroupManager;
import com.briroza.platform.sc.manager.ZoneManager;

public class ManagerFactory implements IManagerFactory{
    private Context context;

    public ManagerFactory(Context context){
        this.context = context;
    }
    private IZoneManager zoneManager;
    private IGroupManager groupManager;
    @Override
    public IZoneManager getZoneManager() {
        if(zoneManager == null){
            zoneManager = new ZoneManager(context);
            return zoneManager;
        } else{
            return zoneManager;
        }
    }

    @Override
    public IGroupManager getGroupManager() {
        if(groupManager == null){
            // The group manager comes from GroupManager.getInstance rather than a constructor, but
            // it is still cached in the field after the first call.
            groupManager = GroupManager.getInstance(context);
            return groupManager;
        } else{
            return groupManager;
        }

    }
}
