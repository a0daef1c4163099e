// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.utils.SpatialRelationUtil): point-in-circle test
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        return DistanceUtil.getDistance(center, point) <= radius;
    }
}
