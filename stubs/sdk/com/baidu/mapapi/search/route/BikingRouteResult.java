package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's BikingRouteResult (the stand-in never searches biking routes).
 */
public class BikingRouteResult extends SearchResult {
}
