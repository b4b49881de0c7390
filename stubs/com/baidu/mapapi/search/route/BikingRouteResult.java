// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.BikingRouteResult): the
// answer to a cycling route request (the code asks for none).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
