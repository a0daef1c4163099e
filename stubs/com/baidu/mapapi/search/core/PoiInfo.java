// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.core.PoiInfo): a place
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    public String uid;
    public String city;
}
