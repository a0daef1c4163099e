// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.poi.PoiIndoorResult): indoor places
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
