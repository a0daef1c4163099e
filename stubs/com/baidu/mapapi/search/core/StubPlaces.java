// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.core.StubPlaces): searches the places of the stand-in data file
package com.baidu.mapapi.search.core;

import com.baidu.location.StubLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StubPlaces {
    private StubPlaces() {
    }

    /**
     * Places within radius metres of center whose name or address contains keyword (any when
     * keyword is empty), nearest first.
     */
    public static List<PoiInfo> near(final LatLng center, int radius, String keyword) {
        List<PoiInfo> result = new ArrayList<>();
        StubLocationData data = StubLocationData.load();
        if (data == null || center == null) {
            return result;
        }
        for (PoiInfo poi : data.pois) {
            boolean matches = keyword == null || keyword.isEmpty()
                    || poi.name.contains(keyword) || (poi.address != null && poi.address.contains(keyword));
            if (matches && DistanceUtil.getDistance(center, poi.location) <= radius) {
                result.add(poi);
            }
        }
        Collections.sort(result, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(center, a.location), DistanceUtil.getDistance(center, b.location));
            }
        });
        return result;
    }
}
