package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi: a place label tapped on the map (the stand-in map shows none).
 */
public class MapPoi {
	MapPoi() {
	}
}
