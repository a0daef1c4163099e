// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.route.RoutePlanSearch): route planning: a straight driving line between the two points
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

/**
 * drivingSearch returns one straight line whose length is the great-circle distance and flags
 * ST_EN_TOO_NEAR under 10 m, while Baidu's service plans routes along roads.
 */
public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(final DrivingRoutePlanOption option) {
        if (destroyed || option.from == null || option.to == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                int distance = (int) DistanceUtil.getDistance(option.from.getLocation(), option.to.getLocation());
                DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
                        new DrivingRouteLine(option.from.getLocation(), option.to.getLocation(), distance)));
                if (distance < 10) {
                    result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
                }
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
