package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu search SDK's PoiSearch: finds places of a small local list (Places) whose
 * name or address holds the keyword, in the given city ("北京" and "北京市" both name Beijing; no city:
 * every city). Answers on the main thread: NO_ERROR with the places; AMBIGUOUS_KEYWORD with the
 * cities that have some when the city has none; RESULT_NOT_FOUND otherwise. An empty keyword is not searched.
 */
public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() == 0) {
			return false;
		}
		String city = cityName(option.city);
		final PoiResult result = new PoiResult();
		Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
		for (String[] p : Places.ALL) {
			if (!p[1].contains(keyword) && !p[2].contains(keyword)) {
				continue;
			}
			if (city.length() == 0 || cityName(p[0]).equals(city)) {
				PoiInfo info = new PoiInfo();
				info.city = p[0];
				info.name = p[1];
				info.address = p[2];
				info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
				result.pois.add(info);
			} else {
				Integer n = otherCities.get(p[0]);
				otherCities.put(p[0], n == null ? 1 : n + 1);
			}
		}
		if (!result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
		} else if (!otherCities.isEmpty()) {
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			for (Map.Entry<String, Integer> e : otherCities.entrySet()) {
				CityInfo c = new CityInfo();
				c.city = e.getKey();
				c.num = e.getValue();
				result.suggestCities.add(c);
			}
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	private static String cityName(String city) {
		String c = city == null ? "" : city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}
}
