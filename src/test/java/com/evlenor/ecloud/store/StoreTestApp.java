package com.evlenor.ecloud.store;

import com.evlenor.ecloud.ECloudApp;

/**
 * The IM application without its start-up work: the store only needs the context and the login.
 */
public class StoreTestApp extends ECloudApp {

    @Override
    public void onCreate() {
    }
}
