// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener): place search callbacks
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
