// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption): what to reverse-geocode
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
