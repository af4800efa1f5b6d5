/*
 * Shows the signed-in user's parking-space bookings and lets them confirm arrival at, or cancel, a
 * booking that is still open. onStart and the pull-to-refresh callback send the same query, keyed
 * by the "tel" value in the "loginInfo" preferences, with the progress dialog showing.
 * listDataListenner parses the JSON reply into maps and installs a new MyAdspter over them. Row
 * buttons send state updates through DataGeter, and their response listeners reuse onStart as the
 * reload routine. The back key swaps the hosting tab content over to Menu1Activity.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.DataGeter.DataBackListennerWithError;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.view.RefreshListView;
import com.alsaza.goodpark.view.SlidingMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu5Activity extends ActivityGroup {
	// 标题栏视图引用
	private TextView text_title;
	// 菜单按钮
	private ImageButton button_menu;
	/**
	 * 获取列表数据
	 */
	private RefreshListView listView = null;
	private SharedPreferences sp;
	/**
	 * Shown by onStart and the refresh callback, and removed first on every listDataListenner
	 * path; the arrival and cancel listeners never show or remove it themselves.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this);
	private EditText et_menu7_message;
	private Button et_menu7_submit;
	private long mExitTime;

	/**
	 * Handles the booking query; each of its three callbacks closes the progress dialog before
	 * doing anything else.
	 */
	private DataBackListennerWithError listDataListenner = new DataBackListennerWithError() {
		@Override
		public void OnDatBack(String backdata) {
			// Dismissed before parsing so the dialog closes even when the body cannot be parsed.
			pd.removeDialog();
			String response = backdata;
			System.out.println("handler:" + response);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {

				// The body must be a JSON array. Any other body throws, is caught below, and
				// leaves the list empty, so an empty adapter replaces the old rows.
				JSONArray array = new JSONArray(response);
				System.out.println("预定_RESPONSE:" + array.length());
				// Only a notice: execution continues, and the empty adapter still clears stale
				// rows.
				if(array.length()==0){
					Toast.makeText(Menu5Activity.this, "当前无数据", Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					// getString throws when a field is missing. That ends the loop through the
					// catch, but the rows built so far stay in the list and are still shown, so
					// with three entries and the second broken, only the first appears.
					String bookState = object.getString("bookState");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parkName", object.getString("parkName"));
					// The map keys are the adapter's names, not the server's. "plateNo" receives
					// the space code, which the row labels as the berth number, and "carNum"
					// receives the plate.
					map.put("plateNo", object.getString("spaceCode"));
					map.put("orderTime", object.getString("bookTime"));
					map.put("carNum", object.getString("plateNo"));
					map.put("bookId", object.getString("bookId"));
					map.put("spaceCode", object.getString("spaceCode"));
					map.put("bookState", bookState);
					map.put("bookStateName", object.getString("bookStateName"));
					list.add(map);
				}
			} catch (
					Exception e
					) {
				e.printStackTrace();
			}
			// Placed after the try/catch, so the list view is rebound on success, partial parse
			// and failure alike.
			listView.setAdapter(new MyAdspter(Menu5Activity.this, list));
		}

		@Override
		public void OnStatusError(String error) {
			pd.removeDialog();
			MyApplication.OnStatusError(error, Menu5Activity.this);
		}

		@Override
		public void OnException(Exception e) {
			pd.removeDialog();
			MyApplication.OnRequestException(e, Menu5Activity.this);
		}
	};

	/**
	 * Adapter over the parsed booking maps. It keeps the list it is given and removes entries from
	 * it directly when a booking is cancelled.
	 */
	public class MyAdspter extends BaseAdapter {

		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;
		private Context context;

		public MyAdspter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// View-holder pattern: a Zujian is built once per inflated row, stored in the view's
			// tag, and recovered when Android passes back a recycled view.
			Zujian zujian = null;
			if (convertView == null) {
				zujian = new Zujian();
				convertView = layoutInflater.inflate(R.layout.menu7_item, null);
				zujian.parkName = (TextView) convertView.findViewById(R.id.tv_menu7_pre_parkName);
				zujian.plateNo = (TextView) convertView.findViewById(R.id.tv_menu7_pre_plateNo);
				zujian.orderTime = (TextView) convertView.findViewById(R.id.tv_menu7_pre_orderTime);
				zujian.carNum = (TextView) convertView.findViewById(R.id.tv_menu7_carnum);
				zujian.arrived = (Button) convertView.findViewById(R.id.bt_menu7_arrived);
				zujian.cancel = (Button) convertView.findViewById(R.id.bt_menu7_cancel);
				zujian.tv_hasdone = (TextView) convertView.findViewById(R.id.tv_not1701);
				convertView.setTag(zujian);

			} else {
				zujian = (Zujian) convertView.getTag();
			}
			// Captured as finals so the click listeners below act on the booking bound at this
			// position.
			final String bookId = (String) data.get(position).get("bookId");
			final String parkName = (String) data.get(position).get("parkName");
			final String plateNo = (String) data.get(position).get("plateNo");
			final String orderTime = (String) data.get(position).get("orderTime");
			final String spaceCode = (String) data.get(position).get("spaceCode");
			final String carNum = (String) data.get(position).get("carNum");
			final String bookStateName = (String) data.get(position).get("bookStateName");
			// Only state "1701", compared ignoring case, offers the arrive and cancel buttons; any
			// other state shows its bookStateName instead. Both branches set all three
			// visibilities because a recycled row keeps whatever its last booking left.
			if (((String) data.get(position).get("bookState")).equalsIgnoreCase("1701")) {
				zujian.arrived.setVisibility(View.VISIBLE);
				zujian.cancel.setVisibility(View.VISIBLE);
				zujian.tv_hasdone.setVisibility(View.GONE);
			} else {
				zujian.arrived.setVisibility(View.GONE);
				zujian.cancel.setVisibility(View.GONE);
				zujian.tv_hasdone.setVisibility(View.VISIBLE);
				zujian.tv_hasdone.setText(bookStateName);

			}
			System.out
					.println(carNum);
			zujian.parkName.setText("停车场:" + parkName);
			zujian.plateNo.setText("泊位号:" + plateNo);
			zujian.orderTime.setText("预定时间:" + orderTime);
			zujian.carNum.setText(carNum);

			// Listeners are reattached on every getView, replacing those left on a recycled row by
			// its previous booking.
			zujian.arrived.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] choices = { "确认到达", "取消" };
					new AlertDialog.Builder(Menu5Activity.this).setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the confirm choice and item 1 only closes the dialog.
							if (which == 0) {
								// Sends state 1708 for this booking and space. The list is not
								// changed here; it reloads only when menu7_arrived_response gets
								// "success".
								new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/updateBookSpaceState.do",
										"bookId=" + bookId + "&spaceCode=" + spaceCode + "&state=1708",
										menu7_arrived_response);

								dialog.dismiss();
							}
							if (which == 1) {
								dialog.dismiss();
							}
						}
					}).show();

				}
			});

			zujian.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] choices = { "确认取消预订", "取消" };
					new AlertDialog.Builder(Menu5Activity.this).setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (which == 0) {
								dialog.dismiss();
								// The row is removed from the adapter's data and redrawn before
								// the server answers. menu7_cancel_response then reloads the list,
								// so the row comes back if the server did not cancel it.
								data.remove(position);
								notifyDataSetChanged();
								Toast.makeText(Menu5Activity.this, "正在处理", Toast.LENGTH_SHORT).show();
								// Sends state 1702, the same endpoint as arrival with a different
								// state value.
								new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/updateBookSpaceState.do",
										"bookId=" + bookId + "&spaceCode=" + spaceCode + "&state=1702",
										menu7_cancel_response);
							}
							if (which == 1) {
								dialog.dismiss();
							}
						}
					}).show();
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's views so getView does not repeat findViewById on recycled rows.
		 */
		public final class Zujian {
			public TextView parkName;
			public TextView plateNo;
			public TextView orderTime;
			public TextView carNum;
			public Button arrived;
			public Button cancel;
			public TextView tv_hasdone;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu7);

		System.out.println("menu7_oncreate");
		// Assigned here because onStart, which runs after onCreate, reads "tel" from it to build
		// the query.
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

		// 获取头部的菜单按钮并设置点击监听
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		button_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggle: screen 1 opens the sliding menu and any other screen closes it.
				int currentScreen = MainActivity.slidingMenuView.getCurrentScreen();
				if (currentScreen == 1) {
					MainActivity.showMenu(Menu5Activity.this);
				} else {
					MainActivity.hideMenu();
				}
			}
		});
		// 获取头部翻页标题文字视图引用
		text_title = (TextView) findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.menu5);

		// 获取列表数据
		listView = (RefreshListView) findViewById(R.id.list_menu7);

		// 设置刷新回调接口
		listView.setRefreshCallBack(new RefreshListView.RefreshCallBack() {
			@Override
			public void onRefreshing() {
				// Same request as onStart. The header is hidden straight after the request is
				// sent, not in listDataListenner, so the progress dialog is the only indicator
				// while the reply is pending.
				pd.showDialog();
				new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryMyBookSpace.do",
						"leagureId=" + sp.getString("tel", ""), listDataListenner);
				System.out.println("已经获取服务器新的数据");
				listView.hideViewHeader();
			}
		});
	}

	/**
	 * Handles the arrival update. The reply is expected to be a quoted word.
	 */
	private DataBackListennerWithError menu7_arrived_response = new DataBackListennerWithError() {
		@Override
		public void OnDatBack(String backdata) {
			String arrived_response = backdata;
			System.out.println("handler:" + arrived_response);
			// Drops the first and last characters, so a reply of "success" with its quotes becomes
			// success. The body needs at least two characters; anything shorter makes substring
			// throw.
			String substring1 = arrived_response.substring(1, arrived_response.length() - 1);

			if ("success".equals(substring1)) {
				Toast.makeText(Menu5Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// Reloads the list through onStart. A reply other than success or fail shows
				// nothing and triggers no reload.
				onStart();
			} else if ("fail".equals(substring1)) {
				Toast.makeText(Menu5Activity.this, "提交失败", Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		public void OnStatusError(String error) {
			MyApplication.OnStatusError(error, Menu5Activity.this);
		}

		@Override
		public void OnException(Exception e) {
			MyApplication.OnRequestException(e, Menu5Activity.this);
		}
	};

	/**
	 * Handles the cancel update. Because the row was already removed locally, this listener
	 * reloads on success, fail, status error and exception, so the list matches the server again.
	 */
	private DataBackListennerWithError menu7_cancel_response = new DataBackListennerWithError() {
		@Override
		public void OnDatBack(String backdata) {
			String cancel_response = backdata;
			System.out.println("handler:" + cancel_response);
			String substring2 = cancel_response.substring(1, cancel_response.length() - 1);
			if ("success".equals(substring2)) {

				// No toast on success; the reload alone shows the result.
				onStart();
			} else if ("fail".equals(substring2)) {
				Toast.makeText(Menu5Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
				onStart(); // 已先从列表移除，重新读取以恢复
			}
		}

		@Override
		public void OnStatusError(String error) {
			MyApplication.OnStatusError(error, Menu5Activity.this);
			onStart();
		}

		@Override
		public void OnException(Exception e) {
			MyApplication.OnRequestException(e, Menu5Activity.this);
			onStart();
		}
	};

	/**
	 * Back is consumed so the tab switches to Menu1Activity instead of the activity closing; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts Menu1Activity inside this group's local activity manager and puts its decor view into
	 * MainActivity.tabcontent in place of the current content. It also sets the shared
	 * SlidingMenuView.state and MainActivity.flag that other screens read.
	 */
	private void toMain() {
		Intent i = new Intent(Menu5Activity.this, Menu1Activity.class);
		SlidingMenuView.state = 1;
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		@SuppressWarnings("deprecation")

		// 获取需要打开的Activity的View
		View view = getLocalActivityManager().startActivity(Menu1Activity.class.getName(), i).getDecorView();
		MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
		MainActivity.tabcontent.removeAllViews();
		MainActivity.tabcontent.addView(view);
		MainActivity.flag = R.id.layout_menu1;
	}

	/**
	 * Loads the bookings on every start, so returning to this screen refreshes the list. The
	 * response listeners also call it to reload after an update.
	 */
	@Override
	protected void onStart() {
		pd.showDialog();
		new DataGeter().sendRequest(MyApplication.SERVER + "/api/leaguer/queryMyBookSpace.do", "leagureId=" + sp.getString("tel", ""),
				listDataListenner);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
