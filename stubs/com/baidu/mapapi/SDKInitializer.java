// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.SDKInitializer): SDK start-up (nothing to set up here)
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
