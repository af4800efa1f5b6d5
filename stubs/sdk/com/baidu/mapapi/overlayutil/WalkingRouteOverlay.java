package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Stand-in for the Baidu map SDK's overlayutil WalkingRouteOverlay: shows a walking route (setData) on the map.
 */
public class WalkingRouteOverlay extends LineRouteOverlay {
	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
