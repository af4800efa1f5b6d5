package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RouteLine: a planned route, here one straight step from start to end.
 */
public class RouteLine {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public RouteLine(LatLng start, LatLng end) {
		points.add(start);
		points.add(end);
	}

	/** The route's points, start first, end last. */
	public List<LatLng> getPoints() {
		return points;
	}
}
