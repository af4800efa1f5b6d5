package com.baidu.mapapi.map.offline;

/** Stand-in for the Baidu map SDK's MKOLUpdateElement: a city's offline map download and its percentage. */
public class MKOLUpdateElement {
	public int cityID;
	public int ratio;
}
