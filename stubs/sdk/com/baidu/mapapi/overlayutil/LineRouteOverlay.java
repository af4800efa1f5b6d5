package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the Baidu map SDK's route overlays: a route's line with a start and an end marker.
 */
abstract class LineRouteOverlay extends OverlayManager {
	private RouteLine route;

	LineRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(RouteLine route) {
		this.route = route;
	}

	/** Icon of the start marker; null for the default one. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the end marker; null for the default one. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (route == null) {
			return options;
		}
		options.add(new PolylineOptions().points(route.getPoints()));
		options.add(new MarkerOptions().position(route.getPoints().get(0)).icon(getStartMarker()));
		options.add(new MarkerOptions().position(route.getPoints().get(route.getPoints().size() - 1))
				.icon(getTerminalMarker()));
		return options;
	}
}
