/*
 * Base screen for the map pages: it inflates the shared activity_base_map layout, keeps its
 * MapView and BaiduMap in protected fields for subclasses, and passes resume, pause and destroy on
 * to the map view. Subclasses call super.onCreate first, because it sets the layout, and then
 * initView to connect the zoom control to the map.
 */
package com.alsaza.goodpark;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.seldedor.epark.R;
import com.alsaza.goodpark.view.ZoomControlsView;

/**
 * 地图页的基类：标题栏、地图、搜索栏、定位按钮、缩放控件和信息面板(activity_base_map)，地图随页面生命周期
 */
public class BaseMapActivity extends Activity {
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_map);
		mMapView = (MapView) findViewById(R.id.mv_view);
		mBaiduMap = mMapView.getMap();
	}

	/** 子类在 onCreate 中调用：缩放控件绑定地图 */
	protected void initView() {
		ZoomControlsView zcv_zoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		zcv_zoom.setMapView(mMapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity's own pause, and in onDestroy it is destroyed before
		// super.onDestroy, so both happen while the activity is still valid.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
