package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom
 * (made by MapStatusUpdateFactory).
 */
public class MapStatusUpdate {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final LatLng target;
	private final Float zoom;
	private final float zoomStep;

	MapStatusUpdate(LatLng target, Float zoom, float zoomStep) {
		this.target = target;
		this.zoom = zoom;
		this.zoomStep = zoomStep;
	}

	MapStatus applyTo(MapStatus old) {
		LatLng t = target != null ? target : old.target;
		float z = (zoom != null ? zoom : old.zoom) + zoomStep;
		z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		return new MapStatus(t, z);
	}
}
