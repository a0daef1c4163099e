// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener): geocoding callbacks
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
