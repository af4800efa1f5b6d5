/*
 * Shows the logged-in user's parking records inside an ActivityGroup whose views are placed into
 * MainActivity's tab content. onCreate, pull-to-refresh and the date-picker filter each send a
 * DataGeter request with the user's "tel" value from the "loginInfo" preferences as leaguerId;
 * refresh and the filter also send the year and month held in mYear and mMonth. Every load is
 * handled by parkingrecord_response, which turns the JSON array reply into maps and installs a new
 * MyAdspter on the RefreshListView. Rows open a detail screen on click and a repair-request screen
 * from their help button, and a long click can delete the record. The back key replaces the tab
 * content with Menu1Activity.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.menu2.ParkImageActivity;
import com.alsaza.goodpark.menu.menu6.HelpActivity_problem;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.view.RefreshListView;
import com.alsaza.goodpark.view.SlidingMenuView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停车记录页面
 * 
 */
public class Menu4Activity extends ActivityGroup {

	private ImageButton button_menu; // 菜单按钮
	private TextView text_title; // 标题
	private List<String> allcountries;
	private ArrayAdapter<String> aspnCountries;
	private RefreshListView listView = null;
	/**
	 * Built while the activity object is constructed, before onCreate. Each load shows it before
	 * sending, and each callback of parkingrecord_response removes it.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this);
	private SharedPreferences sp;
	/**
	 * Set to today in onCreate and replaced by the date picker. The month is zero-based as in
	 * Calendar, so requests send mMonth+1: a stored 2 is sent as month=3.
	 */
	private int mYear=0;
	private int mMonth=0;
	private int mDay=0;
	/**
	 * Handles only the delete request. A successful reply is just printed; the list row has
	 * already been removed before the reply arrives.
	 */
	DataGeter.DataBackListennerWithError parkingrecord_del_response = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			System.out.println(backdata);
		}

		@Override
		public void OnStatusError(String error) {
			MyApplication.OnStatusError(error, Menu4Activity.this);

		}

		@Override
		public void OnException(Exception e) {
			MyApplication.OnRequestException(e, Menu4Activity.this);
		}
	};
	DataGeter.DataBackListennerWithError parkingrecord_response = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			// Dismissed before parsing, so a parse failure cannot leave the dialog on screen.
			pd.removeDialog();
			String response = backdata;
			System.out.println("handler:" + response);

			// 将服务器返回的停车记录添加到集合list中
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				JSONArray jsonArray = new JSONArray(response);
				// An empty array shows a toast but still falls through to install an empty
				// adapter, which clears any rows from an earlier load.
				if(jsonArray.length()==0){
					Toast.makeText(Menu4Activity.this, "当前无数据", Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// Keeps characters 5 to 15 of the timestamp. For a value shaped as
					// year-month-day hour:minute:second, that is month, day, hour and minute. A
					// value shorter than 16 characters becomes an empty string.
					String timeIn = jsonObject.getString("timeIn").length() >= 16
							? jsonObject.getString("timeIn").substring(5, 16) : "";
					String timeOut = jsonObject.getString("timeOut").length() >= 16
							? jsonObject.getString("timeOut").substring(5, 16) : "";
					System.out.println(timeIn);
					System.out.println(timeOut);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderId", jsonObject.getString("orderNo"));
					map.put("title", jsonObject.getString("parkName")); // 停车名称
					map.put("spaceCode", jsonObject.getString("spaceCode")); // 车位编号
					map.put("plateNo", jsonObject.getString("plateNo")); // 车牌号码
					map.put("begin", timeIn); // 入停车场时间
					map.put("end", timeOut); // 出停车场时间
					map.put("total", jsonObject.getString("parkInv")); // 停车时长
					map.put("money", jsonObject.getString("consAll")); // 停车费用
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new adapter is installed on every reply rather than the old data being appended
			// to, so each load fully replaces the visible list.
			listView.setAdapter(new MyAdspter(Menu4Activity.this, list));

		}

		@Override
		public void OnStatusError(String error) {
			pd.removeDialog();
			MyApplication.OnStatusError(error, Menu4Activity.this);
		}

		@Override
		public void OnException(Exception e) {
			pd.removeDialog();
			MyApplication.OnRequestException(e, Menu4Activity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_record);
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// The shared header's login button is reused as the date filter button here.
		Button search = (Button) findViewById(R.id.ib_base_content_login);
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		search.setVisibility(View.VISIBLE);
		search.setText("筛选");
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The parent activity is used as the dialog context because this activity runs
				// inside an ActivityGroup. The picker opens on the last chosen date.
				new DatePickerDialog(getParent(),setDateCallBack , mYear, mMonth, mDay).show();
			}
		});

		// 获取菜单事件
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the sliding menu: screen index 1 opens it and any other index closes it.
				if (MainActivity.slidingMenuView.getCurrentScreen() == 1) {
					MainActivity.showMenu(Menu4Activity.this);
				} else {
					MainActivity.hideMenu();
				}

			}
		});

		// 设置标题
		text_title = (TextView) findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.menu4);

		listView = (RefreshListView) findViewById(R.id.list_parking_record);
		listView.setRefreshCallBack(new RefreshListView.RefreshCallBack() {

			@Override
			public void onRefreshing() {

				// 获取最新的数据
				pd.showDialog();
				// A refresh keeps the current year and month filter, unlike the first load.
				new DataGeter().sendRequest(
						MyApplication.SERVER + "/api/leaguer/parkCarRecord.do",
						"leaguerId=" + sp.getString("tel", "")+"&year="+mYear+"&month="+(mMonth+1),
						parkingrecord_response);

				System.out.println("已经获取服务器新的数据");
				// The header is hidden as soon as sendRequest returns, not when the reply arrives.
				listView.hideViewHeader();// 隐藏头部控件

			}
		});
		pd.showDialog();
		// The first load sends only leaguerId, with no year or month.
		new DataGeter().sendRequest(
				MyApplication.SERVER + "/api/leaguer/parkCarRecord.do",
				"leaguerId=" + sp.getString("tel", ""), parkingrecord_response);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 刷新当前界面数据
	public void refresh() {
		// Starts a fresh instance of this activity instead of reloading the current list.
		Intent i = new Intent(this, Menu4Activity.class);
		startActivity(i);
	}

	// 监听 Android 的硬件返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and leads to Menu1Activity. Other keys go to the default
		// handling.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	private void toMain() {
		Intent intent = new Intent(Menu4Activity.this, Menu1Activity.class);
		// The sliding menu state is set before the swap.
		SlidingMenuView.state = 1;
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Menu1Activity is started through the local activity manager under its class name, and
		// its decor view then replaces everything in MainActivity.tabcontent. MainActivity.flag
		// records which menu entry is now showing.
		Window w = getLocalActivityManager().startActivity(
				Menu1Activity.class.getName(), intent);
		View view = w.getDecorView();
		MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
		MainActivity.tabcontent.removeAllViews();
		MainActivity.tabcontent.addView(view);
		MainActivity.flag = R.id.layout_menu1;
	}
	/**
	 * Binds record maps to list rows. The data list is the same one the long-click delete removes
	 * from, so notifyDataSetChanged reflects deletions at once.
	 */
	public class MyAdspter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;

		/* 构造方法 */
		public MyAdspter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each new row stores its looked-up views as a tag. Recycled rows reuse that holder
			// instead of calling findViewById again.
			Zujian zujian = null;

			if (convertView == null) {
				zujian = new Zujian();

				convertView = layoutInflater.inflate(
						R.layout.list_parking_record_item, null);
				zujian.orderId = (TextView) convertView
						.findViewById(R.id.tv_parking_record_orderId);
				zujian.title = (TextView) convertView
						.findViewById(R.id.tv_parking_record_title);
				zujian.spaceCode = (TextView) convertView
						.findViewById(R.id.tv_parking_record_spaceCode);
				zujian.carNum = (TextView) convertView
						.findViewById(R.id.tv_menu4_carNum);
				zujian.parkTime = (TextView) convertView
						.findViewById(R.id.tv_menu4_parkTime);
				zujian.total = (TextView) convertView
						.findViewById(R.id.tv_parking_record_total);
				zujian.money = (TextView) convertView
						.findViewById(R.id.tv_parking_record_money);
				zujian.parkingrecord_item = (RelativeLayout) convertView
						.findViewById(R.id.layout_user_parkingrecord_item);
				zujian.btn_help = (Button) convertView.findViewById(R.id.bt_menu4_help);

				convertView.setTag(zujian);

			} else {
				zujian = (Zujian) convertView.getTag();
			}

			// These values are final so the click listeners created below can capture them for
			// this row.
			final String orderId = (String) data.get(position).get("orderId");
			final String title = (String) data.get(position).get("title");
			final String spaceCode = (String) data.get(position).get("spaceCode");
			zujian.orderId.setText(orderId);
			zujian.title.setText(title);
			zujian.spaceCode.setText(spaceCode);
			// 车牌号码
			final String carNum = (String) data.get(position).get("plateNo");
			zujian.carNum.setText(carNum);
			// 跳转到我要报修页面
			zujian.btn_help.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Menu4Activity.this, HelpActivity_problem.class);
					Bundle bd = new Bundle();
					bd.putString("orderId", orderId);
					intent.putExtras(bd);					
					startActivity(intent);
				}
			});
			final String timeComeIn = (String) data.get(position).get("begin");
			final String timeOut = (String) data.get(position).get("end");
			// 停车时间段
			zujian.parkTime.setText(timeComeIn + "~" + timeOut);
			final String totalTime;
			String time = (String) data.get(position).get("total");
			// getString yields the text "null" for a JSON null, so both it and an empty string
			// skip the duration. The value is minutes: "135.7" is cut to 135 and shown as 2 hours
			// 15 minutes.
			if (!"".equals(time) && !"null".equals(time)) {
				// 停车时长以分钟计
				int minuteData = (int) Double.parseDouble(time);
				int hour = minuteData / 60;
				int min = minuteData % 60;
				totalTime = "共" + hour + "小时" + min + "分钟";
			} else {
				totalTime = "";
			}
			final String money = (String) data.get(position).get("money");
			zujian.total.setText(totalTime);
			zujian.money.setText(money);
			zujian.parkingrecord_item
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent it = new Intent(Menu4Activity.this,
									ParkImageActivity.class);
							Bundle bd = new Bundle();
							bd.putString("orderId", orderId);
							bd.putString("parkName", title);
							bd.putString("spaceCode", spaceCode);
							bd.putString("carNum", carNum);
							bd.putString("parkTime", timeComeIn + "~" + timeOut);
							bd.putString("totalTime", totalTime);
							bd.putString("totalMoney", money);
							it.putExtras(bd);
							startActivity(it);
						}
					});
			zujian.parkingrecord_item
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Item index 0 deletes and index 1 cancels, which is the order checked
							// in the handler below.
							final String carlist[] = new String[] { "删除", "取消" };
							new AlertDialog.Builder(Menu4Activity.this)
									.setItems(
											carlist,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 点击删除时删除该记录，点击取消时关闭对话框
													if (which == 0) {
														// The row is removed locally and the toast shown
														// without waiting for the server reply. The captured
														// position is the one from the last bind of this
														// row.
														new DataGeter()
																.sendRequest(
																		MyApplication.SERVER + "/api/leaguer/deleteParkCarRecord.do",
																		"orderNo="
																				+ orderId,
																		parkingrecord_del_response);
														Toast.makeText(
																Menu4Activity.this,
																"记录已删除",
																Toast.LENGTH_SHORT)
																.show();
														data.remove(position);
														notifyDataSetChanged();
														dialog.dismiss();
													}
													if (which == 1) {
														dialog.dismiss();
													}
												}
											}).show();
							return true;
						}
					});
			return convertView;
		}

		/* 壳子 */
		public final class Zujian {

			public TextView orderId;
			public TextView title;
			public TextView spaceCode;
			public TextView carNum;
			public TextView parkTime;
			public TextView total;
			public TextView money;
			public RelativeLayout parkingrecord_item;
			public Button btn_help;

		}
	}
	/**
	 * Stores the whole picked date, but only the year and month reach the request. No progress
	 * dialog is shown for this load, although the reply handler still calls removeDialog.
	 */
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			new DataGeter().sendRequest(
					MyApplication.SERVER + "/api/leaguer/parkCarRecord.do",
					"leaguerId=" + sp.getString("tel", "")+"&year="+mYear+"&month="+(mMonth+1),
					parkingrecord_response);
		}
	};
}
