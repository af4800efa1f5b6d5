package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon at a position, with a title and extra info.
 */
public class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final String title;

	Marker(LatLng position, BitmapDescriptor icon, String title) {
		this.position = position;
		this.icon = icon;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
