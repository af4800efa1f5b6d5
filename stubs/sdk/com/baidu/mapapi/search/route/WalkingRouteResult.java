package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's WalkingRouteResult: the walking routes found (the stand-in never searches them).
 */
public class WalkingRouteResult extends SearchResult {
	final List<RouteLine> routeLines = new ArrayList<RouteLine>();

	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
