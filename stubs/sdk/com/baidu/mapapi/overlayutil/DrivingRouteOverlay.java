package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Stand-in for the Baidu map SDK's overlayutil DrivingRouteOverlay: shows a driving route (setData) on the map.
 */
public class DrivingRouteOverlay extends LineRouteOverlay {
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
