/*
 * Home map page. Each time the map finishes moving, it asks the server for parks near the new
 * centre and draws one marker per park, with that park's fields stored in the marker's extra
 * bundle. Tapping a marker fills the bottom panel from that bundle and raises the zoom and locate
 * controls above it; tapping the map hides the panel. A location fix recentres the map only when
 * isFirstLoc is set, and a search result moves the map to the chosen place. The "isLoc" setting
 * decides whether location runs.
 */
package com.alsaza.goodpark.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.seldedor.epark.R;
import com.alsaza.goodpark.BaseMapActivity;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.menu1.PreparkActivity;
import com.alsaza.goodpark.menu.menu1.SearchActivity;
import com.alsaza.goodpark.utils.KeyHomeUtil;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.ZoomControlsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：地图中心附近的停车场，点击停车场显示信息面板，可预约；搜索地点后地图移到该处
 */
public class Menu1Activity extends BaseMapActivity {
	/**
	 * The message code passed to the request helper; SEARCH_REQUEST is the request code matched in
	 * onActivityResult.
	 */
	private static final int NEAR_PARK_RESPONSE = 0;
	private static final int SEARCH_REQUEST = 1;

	private RelativeLayout layout_upper_popup1;
	private TextView tv_menu1_upper_parkName;
	private TextView tv_menu1_upper_distance;
	private TextView tv_menu1_upper_priceNum;
	private TextView tv_menu1_upper_parkPlace_live;
	private TextView tv_menu1_upper_parkPlace_all;
	private ZoomControlsView zcv_zoom;
	private Button bt_location;
	/**
	 * Code of the park whose panel was last shown. It stays null until a marker is tapped.
	 */
	private String parkCode;
	/**
	 * Time of the last back press on the main screen, used for the two-press, 2000 ms exit check.
	 */
	private long mExitTime;

	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Last location fix, null until one arrives. While it is null, showPark measures distance from
	 * the map centre instead.
	 */
	private LatLng myLocation;
	/**
	 * When true, the next fix recentres the map. It is reset by the locate button and cleared by
	 * the first fix or a search result.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs after super.onCreate because the base class sets the layout those views
		// come from.
		initView();
		initMap();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes can arrive after teardown or without data, so they are ignored then.
				if (location == null || mMapView == null)
					return;
				myLocation = new LatLng(location.getLatitude(), location.getLongitude());
				// Only the first fix after a locate request moves the map. Later fixes just
				// refresh myLocation, so the user's own panning is not undone.
				if (isFirstLoc) {
					isFirstLoc = false;
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(myLocation));
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the map's coordinate system, so fixes can be placed on it
		// directly.
		option.setCoorType("bd09ll");// 百度经纬度
		mLocClient.setLocOption(option);
		// With location off, no fix will move the map, so the parks around the initial centre are
		// requested right away.
		if (!SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {
			loadParks(mBaiduMap.getMapStatus().target);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.tv_base_content_title)).setText(R.string.menu1);
		ImageButton button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Screen 1 is treated as the content being shown, so the menu opens; from any
				// other screen the menu closes.
				if (MainActivity.slidingMenuView.getCurrentScreen() == 1) {
					MainActivity.showMenu(Menu1Activity.this);
				} else {
					MainActivity.hideMenu();
				}
			}
		});
		findViewById(R.id.sv_menu1_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Menu1Activity.this, SearchActivity.class), SEARCH_REQUEST);
			}
		});
		zcv_zoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		bt_location = (Button) findViewById(R.id.bt_basemap_loc);
		bt_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {
					Toast.makeText(Menu1Activity.this, "正在努力定位中......", Toast.LENGTH_SHORT).show();
					// Reset so that the fix this request produces recentres the map.
					isFirstLoc = true;
					mLocClient.start();
					mLocClient.requestLocation();
				} else {
					Toast.makeText(Menu1Activity.this, "请在系统设置中打开定位开关......", Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout_upper_popup1 = (RelativeLayout) findViewById(R.id.layout_upper_popup1);
		tv_menu1_upper_parkName = (TextView) findViewById(R.id.tv_menu1_upper_parkName);
		tv_menu1_upper_distance = (TextView) findViewById(R.id.tv_menu1_upper_distance);
		tv_menu1_upper_priceNum = (TextView) findViewById(R.id.tv_menu1_upper_priceNum);
		tv_menu1_upper_parkPlace_live = (TextView) findViewById(R.id.tv_menu1_upper_parkPlace_live);
		tv_menu1_upper_parkPlace_all = (TextView) findViewById(R.id.tv_menu1_upper_parkPlace_all);
		findViewById(R.id.bt_menu1_predestine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the code of the park whose panel is shown; it is null if no marker was
				// tapped.
				SpTools.setString(Menu1Activity.this, "parkCode", parkCode);
				startActivity(new Intent(Menu1Activity.this, PreparkActivity.class));
			}
		});
	}

	/** 地图移动结束后加载新中心附近的停车场；点击停车场显示面板，点击地图收起 */
	private void initMap() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Reloads after every finished move, so markers always reflect the current centre.
				loadParks(status.target);
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle b = marker.getExtraInfo();
				// Markers without extra info are not park markers. Returning false leaves the
				// map's default handling in place.
				if (b == null)
					return false;
				showPark(b);
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				showPanel(false);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
	}

	private void loadParks(LatLng center) {
		// The query sends the centre coordinates plus the stored phone number as leagureId.
		String para = "latitude=" + center.latitude + "&longitude=" + center.longitude + "&leagureId="
				+ SpTools.getString(this, "tel", "");
		SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/queryNearPark.do", para,
				NEAR_PARK_RESPONSE, new SendRequestWithHttpClientUtil.OnResposeListener() {
					@Override
					public void onResposeMessage(Message msg) {
						showParks((String) msg.obj);
					}
				});
	}

	private void showParks(String response) {
		// A null or "Senderror" response means the request failed. The toast appears and the
		// markers already on the map stay.
		if (response == null || "Senderror".equals(response)) {
			Toast.makeText(this, "网络出错，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// All overlays are removed before the new ones are drawn, so markers around the old centre
		// disappear even if parsing fails below.
		mBaiduMap.clear();
		try {
			JSONArray array = new JSONArray(response);
			// An empty array shows a toast, and the loop then adds nothing.
			if (array.length() == 0) {
				Toast.makeText(this, "附近没有停车场", Toast.LENGTH_SHORT).show();
			}
			// One icon descriptor is shared by all markers.
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.gl);
			for (int i = 0; i < array.length(); i++) {
				JSONObject job = array.getJSONObject(i);
				Bundle b = new Bundle();
				// getString throws when a key is missing. The catch ends the loop there, so
				// markers added before the bad entry stay and the rest are dropped.
				b.putString("parkCode", job.getString("parkCode"));
				b.putString("parkName", job.getString("parkName"));
				b.putString("price", job.getString("price"));
				b.putString("freeSpaceNum", job.getString("freeSpaceNum"));
				b.putString("spaceNum", job.getString("spaceNum"));
				b.putDouble("latitude", job.getDouble("latitude"));
				b.putDouble("longitude", job.getDouble("longitude"));
				LatLng point = new LatLng(job.getDouble("latitude"), job.getDouble("longitude"));
				mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(icon).title(job.getString("parkName"))
						.extraInfo(b));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 停车场面板：名称、距离(离我的位置，未定位时离地图中心)、价格、空余车位 */
	private void showPark(Bundle b) {
		parkCode = b.getString("parkCode");
		LatLng pt = new LatLng(b.getDouble("latitude"), b.getDouble("longitude"));
		LatLng from = myLocation != null ? myLocation : mBaiduMap.getMapStatus().target;
		tv_menu1_upper_parkName.setText(b.getString("parkName"));
		// DistanceUtil returns metres as a double, which is truncated: 152.8 shows as "152米".
		tv_menu1_upper_distance.setText((int) DistanceUtil.getDistance(from, pt) + "米");
		tv_menu1_upper_priceNum.setText(b.getString("price") + "元/小时");
		tv_menu1_upper_parkPlace_live.setText(b.getString("freeSpaceNum"));
		tv_menu1_upper_parkPlace_all.setText("/" + b.getString("spaceNum"));
		showPanel(true);
	}

	/** 显示或收起面板，缩放控件和定位按钮随之上移或复位 */
	private void showPanel(boolean show) {
		layout_upper_popup1.setVisibility(show ? View.VISIBLE : View.GONE);
		// measure(0, 0) uses unspecified sizes so the panel's height is known before layout. With
		// a 180 px panel both controls get a 200 px bottom margin; when hidden they return to 10.
		layout_upper_popup1.measure(0, 0);
		int bottom = show ? layout_upper_popup1.getMeasuredHeight() + 20 : 10;
		RelativeLayout.LayoutParams params_zoom = (RelativeLayout.LayoutParams) zcv_zoom.getLayoutParams();
		RelativeLayout.LayoutParams params_loc = (RelativeLayout.LayoutParams) bt_location.getLayoutParams();
		params_zoom.setMargins(0, 0, 10, bottom);
		params_loc.setMargins(10, 0, 0, bottom);
		zcv_zoom.setLayoutParams(params_zoom);
		bt_location.setLayoutParams(params_loc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK && data != null) {
			// Missing extras default to 0, so a result without coordinates would move the map to
			// 0,0.
			LatLng point = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
			isFirstLoc = false;// 定位结果不再移走搜索的地点
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
	}

	/**
	 * 返回键处理：在主屏时两次按下则进入后台，否则滑回主屏
	 */
	private void exit() {
		if (MainActivity.slidingMenuView.isDefaultScreenShowing()) {
			// A first press, or one more than 2000 ms after the last, shows the hint and records
			// the time. Presses at 0 and 1500 ms take the second branch; presses at 0 and 2500 ms
			// show the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(Menu1Activity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				KeyHomeUtil.getKeyHome(Menu1Activity.this);
			}
		} else {
			MainActivity.slidingMenuView.scrollRight();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it never finishes this child page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The location client starts only when the setting allows it. onPause stops it either way,
		// so it does not run while the page is hidden.
		if (SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {
			mLocClient.start();
		}
	}

	@Override
	protected void onPause() {
		mLocClient.stop();
		super.onPause();
		JPushInterface.onPause(this);
	}
}
