// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.route.TransitRouteResult): route result (not requested by the app)
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
