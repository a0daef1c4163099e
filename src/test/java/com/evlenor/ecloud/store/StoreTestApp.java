package com.evlenor.ecloud.store;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;

/**
 * The IM application without its start-up work: the store only needs the context, the login and the
 * preferences (the log thread reads them).
 */
public class StoreTestApp extends ECloudApp {

    @Override
    public void onCreate() {
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), 0);
    }
}
