// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.poi.PoiSearch): nearby keyword search over the places of the stand-in data file
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.StubPlaces;

/**
 * Results come from StubPlaces.near over the option's location, radius and keyword, while Baidu's
 * SDK queries its online search service.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (destroyed || option.location == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(StubPlaces.near(option.location, option.radius, option.keyword)));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
