package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap (a Marker, a Polyline).
 */
public class Overlay {
	BaiduMap map;
	Bundle extraInfo;

	Overlay() {
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
