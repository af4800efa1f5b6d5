package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiResult: the places found, or the cities to try instead.
 */
public class PoiResult extends SearchResult {
	final List<PoiInfo> pois = new ArrayList<PoiInfo>();
	final List<CityInfo> suggestCities = new ArrayList<CityInfo>();

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
