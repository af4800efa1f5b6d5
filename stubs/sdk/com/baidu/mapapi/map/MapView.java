package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view (pale background, no tiles) holding a BaiduMap.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFEDEAE2);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDEAE2);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
