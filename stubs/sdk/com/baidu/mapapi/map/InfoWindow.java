package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's InfoWindow: a pop-up over the map (the stand-in map shows none).
 */
public class InfoWindow {
	InfoWindow() {
	}
}
