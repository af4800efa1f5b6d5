package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Test helper: taps the map stand-in (which draws nothing) through the listeners a screen set on its BaiduMap. */
public class MapTaps {
	/** The markers on the map, in the order they were added. */
	public static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : map.overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** The marker whose title is the given text, or null. */
	public static Marker marker(BaiduMap map, String title) {
		for (Marker m : markers(map)) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/** A tap on the marker: what the screen's marker listener answers. */
	public static boolean tapMarker(BaiduMap map, Marker marker) {
		return map.markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from the markers: what the screen's map click listener does. */
	public static void tapMap(BaiduMap map, com.baidu.mapapi.model.LatLng point) {
		map.mapClickListener.onMapClick(point);
	}
}
