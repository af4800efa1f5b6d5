package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds centre and zoom changes.
 */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null, 0f);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, 0f);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, null, 1f);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, null, -1f);
	}
}
