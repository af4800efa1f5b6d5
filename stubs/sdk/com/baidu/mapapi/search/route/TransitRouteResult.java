package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's TransitRouteResult (the stand-in never searches transit routes).
 */
public class TransitRouteResult extends SearchResult {
}
