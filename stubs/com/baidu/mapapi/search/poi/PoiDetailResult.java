// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.poi.PoiDetailResult): details of a place
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
