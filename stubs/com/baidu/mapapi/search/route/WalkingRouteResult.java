// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.route.WalkingRouteResult): route result (not requested by the app)
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
