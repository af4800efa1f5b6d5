package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's CityInfo: a city suggested for a search, with its number of hits.
 */
public class CityInfo {
	public String city;
	public int num;
}
