/*
 * A vertical pair of buttons inflated from zoom_controls_in_out that zoom a Baidu MapView in or
 * out on each click. Clicks do nothing until setMapView is called.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.seldedor.epark.R;

/**
 * 地图缩放控件: 放大、缩小两个按钮
 */
public class ZoomControlsView extends LinearLayout implements View.OnClickListener {

	private MapView mapView;

	public ZoomControlsView(Context context) {
		super(context);
		init(context);
	}

	public ZoomControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// attachToRoot is true, so the inflated buttons become children of this layout.
		LayoutInflater.from(context).inflate(R.layout.zoom_controls_in_out, this, true);
		Button btn_zoom_in = (Button) findViewById(R.id.btn_zoom_in);
		Button btn_zoom_out = (Button) findViewById(R.id.btn_zoom_out);
		// This view handles both buttons and tells them apart by id in onClick.
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		if (mapView == null) {
			return;
		}
		if (v.getId() == R.id.btn_zoom_in) {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
		} else if (v.getId() == R.id.btn_zoom_out) {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
		}
	}
}
