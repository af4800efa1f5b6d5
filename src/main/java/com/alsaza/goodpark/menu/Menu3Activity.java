/*
 * Shows the signed-in member's parked cars on a Baidu map and plans a driving route from the
 * device's location to a chosen car. On each resume it starts location updates, shows a progress
 * dialog and, one second later, clears the map and fetches car positions over HTTP on a background
 * thread. The reply reaches the main-thread handler, which adds a marker per car, centers the map
 * or offers a chooser, and installs marker and map click listeners. Tapping a car fills an upper
 * panel whose go-here area starts a driving search; the route overlay then takes marker clicks
 * until the cancel button restores the car listener.
 */
package com.alsaza.goodpark.menu;

import com.alsaza.goodpark.MyApplication;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.seldedor.epark.R;
import com.alsaza.goodpark.BaseMapActivity;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.user.CarNumAddActivity2;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.KeyHomeUtil;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.MyOrientationListener;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.utils.StartActivityUtil;
import com.alsaza.goodpark.view.ZoomControlsView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu3Activity extends BaseMapActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	/**
	 * Cancel-route button: shown when a driving search starts, and on click it hides itself,
	 * removes the driving overlay and reinstalls carMarkerClick.
	 */
	private Button btn_quxiao;
	private ImageButton button_menu;
	private RelativeLayout layout_menu1_search;
	private Button sv_menu1_search;
	private TextView text_title;

	private RelativeLayout layout_menu3_upper;
	private RelativeLayout layout_menu3_upper_tohere;
	private TextView tv_menu3_upper_carNum;
	private TextView tv_menu3_upper_parkName;
	private TextView tv_menu3_upper_plateCode;
	private TextView tv_menu3_upper_parkTime;
	private TextView tv_menu3_upper_distance;
	private LinearLayout layout_menu3_go;
	private TextView tv_priceAndTotaltime;
	/**
	 * Plate numbers in the same order as the markers built from the latest position reply, so a
	 * chooser index also indexes the JSON array; cleared at the start of each reply.
	 */
	private List<String> carNames = new ArrayList<String>();
	private int carCount = -1;
	private Button bt_location;
	/**
	 * Most recent location fix, set by the location listener; null until the first fix, and the
	 * locate button recenters on it only when it is not null.
	 */
	private LatLng mapCenter = null;
	/**
	 * Message code that sendRequestWithHttpClient passes back so the handler treats the body as
	 * the car-position list.
	 */
	private static final int POSITION_RESPONSE = 0;

	private SharedPreferences sp;
	private ZoomControlsView zvc_zoom; // 缩放控件
	private TextView tv_title;
	private View view;
	/**
	 * Time of the last back press that showed the exit hint, used by exit() for its two-second
	 * double-press window.
	 */
	private long mExitTime;

	// 路径规划
	RoutePlanSearch mSearch = null;// 搜索模块，也可去掉地图模块独立使用

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	private MyOrientationListener myOrientationListener;
	private float mCurrentAccracy;
	private int mXDirection;
	BitmapDescriptor mCurrentMarker;
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	/**
	 * Start point for driving searches, null until the first location fix arrives; the go-here
	 * click falls back to the locate button while it is null.
	 */
	LatLng startPonit = null;
	PoiInfo poiInfo = new PoiInfo();
	View pointerview;

	// 驾车路线规划所需变量
	boolean useDefaultIcon = false; // 导航用的图标
	/**
	 * The driving route currently drawn, or null; kept so a new result or the cancel button can
	 * remove it from the map first.
	 */
	private MyDrivingRouteOverlay overlay;
	// 路径规划
	// 节点索引,供浏览节点时使用
	int nodeIndex = -1;
	RouteLine route = null;
	OverlayManager routeOverlay = null;

	InfoWindow mInfoWindow = null;
	/**
	 * Held in a field because route overlays replace the map's marker listener, and the cancel
	 * button needs this instance to put car-marker handling back.
	 */
	BaiduMap.OnMarkerClickListener carMarkerClick = null;// 车辆标注的点击：取消路线后恢复

	// UI
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * the HTTP thread's messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POSITION_RESPONSE:

				// The progress dialog opened in onResume is closed first, so it goes away even
				// when the body is null or cannot be parsed.
				pd.removeDialog();
				carNames.clear();
				String response = (String) msg.obj;
				if (response == null) {
					Log.v("admin", "response is null --menu3activity");
					return;
				}
				System.out.println("handler---:" + response);

				try {
					final JSONArray jsonArray = new JSONArray(response);
					// An empty list means no parked car was found: after the toast, the member's
					// bound plates are requested and dbl asks to bind one when that list is empty
					// too.
					if (jsonArray.length() == 0) {

						Toast.makeText(Menu3Activity.this, "未找到车辆", Toast.LENGTH_SHORT).show();
						new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/leagureBindPlateList.do",
								"leagureId=" + sp.getString("tel", ""), dbl);
					}
					// With exactly one car the map is centered on it directly; with more, the
					// chooser dialog below does the centering.
					if (jsonArray.length() == 1) {

						final JSONObject jsonObject = jsonArray.getJSONObject(0);
						Double lat = Double.parseDouble(jsonObject
								.getString("park_pos_lat"));
						Double lon = Double.parseDouble(jsonObject
								.getString("park_pos_long"));
						LatLng point = new LatLng(lat, lon);
						setMapCenter(point);

					}

					// Each marker stores space code, entry time and plate in its extra bundle,
					// which the marker click listener reads back to fill the upper panel.
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Each later car is nudged by i times 0.0001 degrees on both axes so cars
						// at the same park do not sit on one spot; the third car (i = 2) moves by
						// 0.0002.
						Double lat = Double.parseDouble(jsonObject
								.getString("park_pos_lat")) + i * 0.0001;
						Double lon = Double.parseDouble(jsonObject
								.getString("park_pos_long")) + i * 0.0001;
						System.out.println(lat+"++"+lon);

						String parkName = jsonObject.getString("park_name");
						final String carNum = jsonObject.getString("plate_no");
						String space_code = jsonObject.getString("space_code");

						final String time_in = jsonObject.getString("time_in");
						LatLng point = new LatLng(lat, lon);

						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.car_menu3);

						Bundle bundle = new Bundle();
						bundle.putString("space_code", space_code);
						bundle.putString("time_in", time_in);
						bundle.putString("carNum", carNum);
						OverlayOptions option = new MarkerOptions()
								.position(point).icon(bitmap).title(parkName)
								.extraInfo(bundle);
						mBaiduMap.addOverlay(option);
						carNames.add(carNum);

					}
					// Items come from carNames, filled in the same loop order, so the tapped index
					// which points at the matching JSON object for centering.
					if (jsonArray.length() > 1) {
						String[] items = carNames.toArray((new String[] {}));
						AlertDialog.Builder bulider = new AlertDialog.Builder(
								Menu3Activity.this);
						bulider.setTitle("请选择查看车辆").setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											final JSONObject jsonObject = jsonArray
													.getJSONObject(which);

											Double lat = Double
													.parseDouble(jsonObject
															.getString("park_pos_lat"));
											Double lon = Double
													.parseDouble(jsonObject
															.getString("park_pos_long"));
											LatLng point = new LatLng(lat, lon);
											setMapCenter(point);
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});
						bulider.show();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();

				}

				// Installed after every reply and kept in carMarkerClick; markers without an extra
				// bundle are ignored but the click is still reported as handled.
				mBaiduMap
						.setOnMarkerClickListener(carMarkerClick = new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						Bundle bouble = marker.getExtraInfo();
						if (bouble != null) {
							
							final LatLng pt = new LatLng(marker
									.getPosition().latitude, marker.getPosition().longitude);

							
							String title = marker.getTitle();
							
							String carNum = bouble.getString("carNum");
							LogUtil.logWithMethod(new Exception(), "in mBaiduMap.setOnMarkerClickListener carNum: " + carNum);
							
							
							String space_code = bouble
									.getString("space_code");
							LogUtil.logWithMethod(new Exception(), "space_code: " + space_code);
							String time_in_all = bouble
									.getString("time_in");
							LogUtil.logWithMethod(new Exception(), "time_in_all: " + time_in_all);
							// The entry time is cut to the length of the minute-precision pattern,
							// 16 characters: a 19-character value loses its last three, a shorter
							// one is kept whole, and a null or empty one leaves the panel text
							// empty.
							String time_in;
							final String timeFormat = "yyyy-MM-dd HH:mm";
							int len_time_in = timeFormat.length();
							time_in = "";
							if(time_in_all == null || time_in_all.length() == 0)
							{
								LogUtil.logWithMethod(new Exception(), "time_in_all is null");
							}
							else
							{
								if(time_in_all.length() < len_time_in)
								{
									len_time_in = time_in_all.length();
								}
								time_in = bouble.getString("time_in").substring(0,
										len_time_in);
							}
							layout_menu3_upper = (RelativeLayout) findViewById(R.id.layout_menu3_upper);
							layout_menu3_upper.setVisibility(View.VISIBLE);
							tv_menu3_upper_carNum = (TextView) Menu3Activity.this
									.findViewById(R.id.tv_menu3_upper_carNum);
							tv_menu3_upper_carNum.setText(carNum);
							tv_menu3_upper_parkName = (TextView) Menu3Activity.this
									.findViewById(R.id.tv_menu3_upper_parkName);
							tv_menu3_upper_parkName.setText(title);
							tv_menu3_upper_plateCode = (TextView) Menu3Activity.this
									.findViewById(R.id.tv_menu3_upper_plateCode);
							tv_menu3_upper_plateCode.setText("(" + space_code
									+ ")");
							tv_menu3_upper_parkTime = (TextView) Menu3Activity.this
									.findViewById(R.id.tv_menu3_upper_parkTime);
							tv_menu3_upper_parkTime.setText(time_in);

							layout_menu3_upper_tohere = (RelativeLayout) Menu3Activity.this
									.findViewById(R.id.layout_menu3_upper_tohere);
							// A new click listener is set on each marker tap, so the go-here
							// action always targets the position of the last tapped car.
							layout_menu3_upper_tohere
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 点击到这里去，进行驾车路径规划；尚未定位时同定位按钮
											if (startPonit == null) {
												bt_location.performClick();
												return;
											}
											Toast.makeText(Menu3Activity.this,
													"正在努力规划中......", Toast.LENGTH_LONG).show();

											PlanNode stNode = PlanNode
													.withLocation(startPonit);
											PlanNode enNode = PlanNode
													.withLocation(pt);

											// The result arrives in onGetDrivingRouteResult, which
											// draws the route and hands marker clicks to the route
											// overlay.
											mSearch.drivingSearch((new DrivingRoutePlanOption())
															.from(stNode).to(enNode));
											btn_quxiao.setVisibility(View.VISIBLE);
										}
									});

							// Straight-line distance in metres, truncated to whole metres; the
							// label shows it only once a start point exists.
							int distance = (int) DistanceUtil
									.getDistance(startPonit,
											pt);
							tv_menu3_upper_distance = (TextView) Menu3Activity.this
									.findViewById(R.id.tv_menu3_upper_distance);
							tv_menu3_upper_distance.setText(startPonit == null ? "" : distance + "米");

							// Measuring with zero (unspecified) specs gives the panel's natural
							// height, so the zoom control and locate button margins can be lifted
							// 20 pixels above it.
							layout_menu3_upper.measure(0, 0);
							int height = layout_menu3_upper.getMeasuredHeight();

							RelativeLayout.LayoutParams params_zoom = (RelativeLayout.LayoutParams) zvc_zoom
									.getLayoutParams();
							RelativeLayout.LayoutParams params_loc = (RelativeLayout.LayoutParams) bt_location
									.getLayoutParams();

							params_zoom.setMargins(0, 0, 10, height + 20);
							params_loc.setMargins(10, 0, 0, height + 20);

						}
						return true;
					}
				});

				// Tapping empty map hides the car panel and returns both controls to 10-pixel
				// margins; this listener replaces the activity's own onMapClick, which would only
				// hide the info window.
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

					@Override
					public boolean onMapPoiClick(MapPoi arg0) {
						return false;
					}

					@Override
					public void onMapClick(LatLng arg0) {
						layout_menu3_upper = (RelativeLayout) Menu3Activity.this
								.findViewById(R.id.layout_menu3_upper);
						layout_menu3_upper.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params_zoom = (RelativeLayout.LayoutParams) zvc_zoom
								.getLayoutParams();
						RelativeLayout.LayoutParams params_loc = (RelativeLayout.LayoutParams) bt_location
								.getLayoutParams();
						params_zoom.setMargins(0, 0, 10, 10);
						params_loc.setMargins(10, 0, 0, 10);
						zvc_zoom.setLayoutParams(params_zoom);
						bt_location.setLayoutParams(params_loc);

					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built at field initialization with the activity as context; shown in onResume and removed by
	 * the handler or by the error paths of the HTTP thread.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this, "正在查找您的车辆");
	
	/**
	 * Callback for the bound-plate request made when no parked car is found; a body that is empty,
	 * unparseable or an empty array all lead to the bind-plate dialog.
	 */
	DataGeter.DataBackListenner dbl=new DataGeter.DataBackListenner() {
		
		@Override
		public void OnDatBack(String backdata) {
			JSONArray j = null;
			try {
				j = new JSONArray(backdata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (backdata == null || backdata.length() == 0 || j == null
					|| j.length() == 0) {
				AlertDialog.Builder ad = new AlertDialog.Builder(
						Menu3Activity.this);
				ad.setTitle("绑定车牌")
						.setMessage("您尚未绑定车牌，需要立即绑定吗？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// isFromMain tells the plate-adding screen it was opened
										// from this flow.
										Bundle b = new Bundle();
										b.putBoolean("isFromMain", true);
										StartActivityUtil.startActivityWithData(
												Menu3Activity.this,
												CarNumAddActivity2.class, b);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come before initLoc and initData because it creates mSearch, the shared
		// preferences and the views those steps and the handler use.
		initView();
		initLoc();
		initData();
		// 车辆定位的方向角变化监听
		initOritationListener();
	}

	/**
	 * Places one marker at the fixed coordinate and makes any marker tap only reveal the upper
	 * panel; nothing in this class calls it.
	 */
	private void addOverlay() {
		// 定义Maker坐标点
		LatLng point = new LatLng(36.13352, 120.438361);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.gl);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				final LatLng pt = new LatLng(marker.getPosition().latitude,
						marker.getPosition().longitude);

				layout_menu3_upper = (RelativeLayout) Menu3Activity.this
						.findViewById(R.id.layout_menu3_upper);
				layout_menu3_upper.setVisibility(View.VISIBLE);
				return true;
			}
		});

	}

	/**
	 * @Description:初始数据
	 */
	private void initData() {
		Button bt_base_location = (Button) findViewById(R.id.bt_basemap_loc);
		bt_base_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isLoc defaults to true when never stored, so locating is attempted unless the
				// preference was explicitly turned off.
				if (SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {
					Toast.makeText(Menu3Activity.this, "正在努力定位中......", Toast.LENGTH_SHORT)
							.show();
					mLocClient.start();
					mLocClient.requestLocation();
					// Recentering uses the previous fix; the new fix requested above recenters
					// again when the listener receives it.
					if (mapCenter != null) {
						setMapCenter(mapCenter);
					}

				} else {
					Toast.makeText(Menu3Activity.this, "请在系统设置中打开定位开关......", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	@Override
	protected void initView() {

		super.initView();
		btn_quxiao = (Button) findViewById(R.id.btn_quxiaodaohang);
		bt_location = (Button) findViewById(R.id.bt_basemap_loc);
		zvc_zoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		// The inflated pointer layout becomes the bitmap for the location marker, drawn in NORMAL
		// mode with direction shown.
		pointerview = LayoutInflater.from(this).inflate(R.layout.mappointer,
				null);
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromView(pointerview);

		MyLocationConfiguration config = new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker);
		mBaiduMap.setMyLocationConfigeration(config);
		button_menu = (ImageButton) this
				.findViewById(R.id.ib_base_content_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Screen 1 of the sliding view is treated as the content screen: from there the
				// menu is shown, from any other screen it is hidden.
				if (MainActivity.slidingMenuView.getCurrentScreen() == 1) {
					MainActivity.showMenu(Menu3Activity.this);
				} else {
					MainActivity.hideMenu();
				}
			}
		});
		layout_menu1_search = (RelativeLayout) this
				.findViewById(R.id.layout_menu1_search);
		layout_menu1_search.setVisibility(View.GONE);

		layout_menu3_upper = (RelativeLayout) this
				.findViewById(R.id.layout_menu3_upper);
		text_title = (TextView) this.findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.menu3);

		// This activity receives all route-plan callbacks; only the driving and walking results
		// draw anything.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// The loginInfo preferences supply the member's phone number as leagureId for both server
		// requests.
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		btn_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				arg0.setVisibility(View.GONE);
				if (overlay != null) {
					overlay.removeFromMap();
					overlay = null;
				}
				mBaiduMap.setOnMarkerClickListener(carMarkerClick);

			}
		});

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			// 构造定位数据:路线规划需要
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(mCurrentLantitude)
					.longitude(mCurrentLongitude).build();
			System.out.println(locData);
			if (mBaiduMap != null && locData != null)
				mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(mCurrentLantitude, mCurrentLongitude);
			mapCenter = ll;

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);

			// 设置在线路规划中的起始点
			startPonit = new LatLng(mCurrentLantitude, mCurrentLongitude);
			// poiInfo mirrors the start point.
			poiInfo.location = startPonit;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * Enables the location layer and registers the listener; the GPS, high-accuracy, address and
	 * bd09ll options are applied only while the isLoc preference is on, and onResume starts the
	 * client.
	 */
	private void initLoc() {
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		if (SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {

			mLocClient.setLocOption(option);
		}

	}

	/**
	 * 返回键处理：在主屏时两次按下则进入后台，否则滑回主屏
	 */
	private void exit() {
		// Example: two presses 1.5 seconds apart on the default screen send the app to the
		// background, while presses more than 2 seconds apart only repeat the hint.
		if (MainActivity.slidingMenuView.isDefaultScreenShowing()) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(Menu3Activity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 让程序进入后台运行
				KeyHomeUtil.getKeyHome(Menu3Activity.this);
			}
		} else {
			MainActivity.slidingMenuView.scrollRight();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};

	/**
	 * 
	 * @param url
	 *            接口
	 * @param para
	 *            参数
	 * @param result
	 *            标识
	 */
	private void sendRequestWithHttpClient(final String url,
			final String para, final int result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(url+"?"+para);
				LogUtil.logWithMethod(new Exception(), "send url:"+url+"?"+para );
				

				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						LogUtil.logWithMethod(new Exception(), "response:"+response );
						
						Message message = new Message();
						message.what = result;
						message.obj = response;
						handler.sendMessage(message);
					} else {

						handler.post(new Runnable() {

							@Override
							public void run() {
								pd.removeDialog();
								Toast.makeText(Menu3Activity.this, "网络出错，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.removeDialog();
							Toast.makeText(Menu3Activity.this, "网络出错，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();
	}

	@Override
	protected void onResume() {
		// The location client is started only if the isLoc preference allows it, matching initLoc,
		// which applies options under the same check.
		if (SpTools.getBoolean(getApplicationContext(), "isLoc", true)) {

			mLocClient.start();
			mLocClient.requestLocation();
		}
		super.onResume();
		JPushInterface.onResume(this);
		pd.showDialog();
		// The one-second delay is followed by clearing every overlay, so markers and any route
		// from before are gone before the fresh car positions are added.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBaiduMap.clear();
				sendRequestWithHttpClient(
						MyApplication.SERVER + "/api/leaguer/currPosition.do",
						"leagureId=" + sp.getString("tel", ""),
						POSITION_RESPONSE);
			}
		}, 1000);

	}

	@Override
	protected void onPause() {
		// Location stops on every pause and restarts in onResume, so no fixes arrive while the
		// screen is hidden.
		mLocClient.stop();
		super.onPause();
		JPushInterface.onPause(this);

	}

	/**
	 * 路径规划结果回调
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			route = result.getRouteLines().get(0);
			if (overlay != null) {
				overlay.removeFromMap();
				overlay = null;
			}
			overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * @param position
	 * @Description: 将地图中心移到指定位置
	 */
	private void setMapCenter(LatLng position) {

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(position);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 方向传感器监听，更新定位图层的方向
	 */
	private void initOritationListener() {
		// Each heading change rebuilds the location data with the stored position so the arrow
		// rotates between fixes.
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

					@Override
					public void onOrientationChanged(float x) {
						// Zero latitude and longitude mean no fix has arrived yet, so headings
						// before the first fix are ignored.
						if (mCurrentLantitude != 0 && mCurrentLongitude != 0) {
							mXDirection = (int) x;
							MyLocationData locData = new MyLocationData.Builder()
									.accuracy(mCurrentAccracy)
									.direction(mXDirection)
									.latitude(mCurrentLantitude)
									.longitude(mCurrentLongitude).build();
							if (mBaiduMap != null && locData != null)
								mBaiduMap.setMyLocationData(locData);

						}
					}
				});
		myOrientationListener.start();

	}

	@Override
	protected void onDestroy() {
		// The orientation listener started in initOritationListener is stopped here so it does not
		// keep running after the activity is destroyed.
		super.onDestroy();
		// 退出时停止方向监听
		myOrientationListener.stop();
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	// 定制RouteOverly
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {

	}

}
