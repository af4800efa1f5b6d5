/*
 * Shows the user's license plates in a swipe-menu list and lets the user bind, unbind or delete a
 * plate from swipe buttons. The plates are fetched from the server using the value stored under
 * "tel" in the "loginInfo" preferences. Each server call goes through DataGeter with one of four
 * listener objects. The load listener builds a MyAdspter and calls initMenuView, which installs
 * the menu creator and click handler over that adapter's list. The click handler records
 * clickedPosition before sending a request; the bind, unbind and delete listeners use it to update
 * the adapter, which posts its list to handInitMenu so a new adapter and new menus are built.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.SpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 车牌列表
 ***/
public class CarNumActivity extends Activity {

	private static final int CARNUM_RESPONSE = 0;
	private ImageButton bt_car_num_back;
	private Button bt_car_num_add;
	private SwipeMenuListView listView = null;
	private MyAdspter ada;
	private SharedPreferences sp;
	ProgressDialog pd;
	/**
	 * -1 means no menu item has been clicked yet; the delete, bind and unbind listeners read this
	 * when their reply arrives, so it always names the row clicked most recently.
	 */
	int clickedPosition = -1;
	SwipeMenu clickedMenu;

	private RelativeLayout layout_user_car_num_add;


	// 初始化,从服务器获取数据
	DataGeter.DataBackListennerWithError dbGetData = new DataGeter.DataBackListennerWithError() {

		// Parses a JSON array of objects with licensePlate and bindingSta into row maps keyed
		// "carNum" and "state", which getView and the menu creator read.
		@Override
		public void OnDatBack(String backdata) {
			String response=backdata;
			System.out.println("handler:" + response);
			removeDialog();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			JSONObject jsonObject;
			// If parsing fails partway, the rows parsed before the failure still reach the adapter
			// below, but myCarNum is left unchanged.
			try {
				JSONArray jsonArray = new JSONArray(response);

				// An empty array still goes on to set an empty adapter; initMenuView then returns
				// early without installing menus.
				if (jsonArray.length() == 0) {
					Toast.makeText(CarNumActivity.this, "当前无数据",
							Toast.LENGTH_SHORT).show();
				}
				ArrayList<String> carnums = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.get(i);
					map = new HashMap<String, Object>();
					map.put("carNum", jsonObject.getString("licensePlate"));
					//单独存储车牌到全局
					carnums.add(jsonObject.getString("licensePlate"));
					map.put("state", jsonObject.getString("bindingSta"));
					list.add(map);
				}
				// The global plate list is replaced only after the whole array has parsed.
				MyApplication.myCarNum = carnums;
			} catch (Exception e) {
				e.printStackTrace();
			}

			 // A new adapter is built on every load, so any earlier in-place changes are dropped
			 // in favour of the server's list.
			 ada = new MyAdspter(CarNumActivity.this, list);
			
			listView.setAdapter(ada);
			
			initMenuView(ada);


		}

		@Override
		public void OnStatusError(String error) {
			// Load errors only close the progress dialog, and the list keeps its previous
			// contents.
			removeDialog();
		}

		@Override
		public void OnException(Exception e) {
			removeDialog();
		}
	};


	// 删除
	DataGeter.DataBackListennerWithError dbDelete = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			String carnum_del_response=backdata;
			System.out.println("handler:" + carnum_del_response);
			// The reply is expected to be wrapped in one character on each side, e.g. "success" in
			// quotes becomes success. A reply shorter than two characters makes substring throw.
			String result2 = carnum_del_response.substring(1,
					carnum_del_response.length() - 1);
			if ("success".equals(result2)) {
				Toast.makeText(CarNumActivity.this, "车牌删除成功",
						Toast.LENGTH_SHORT).show();
				// Only a real click position is removed; removeDataAt also ignores positions
				// outside the list.
				if (clickedPosition != -1) {
					ada.removeDataAt(clickedPosition);
				}
			} else if ("fail".equals(result2)) {
				Toast.makeText(CarNumActivity.this, "车牌删除失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void OnStatusError(String error) {
			MyApplication.OnStatusError(error, CarNumActivity.this);
		}

		@Override
		public void OnException(Exception e) {
			MyApplication.OnRequestException(e, CarNumActivity.this);
		}
	};

	// 用传入的数据重建适配器和菜单
	android.os.Handler handInitMenu = new android.os.Handler() {

		// Receives the adapter's own list after it changes in place and rebuilds the adapter and
		// swipe menus from it, so the menus follow the new states. The message is handled later on
		// the looper of the thread that created the activity.
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> datas = (List<Map<String, Object>>) msg.obj;
			if (datas != null) {
				ada = new MyAdspter(CarNumActivity.this, datas);

				listView.setAdapter(ada);

				initMenuView(ada);

			}

		}

	};

	// 解除关联
	DataGeter.DataBackListennerWithError dbJieChuGuanLian = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			String carnum_relieve_response=backdata;
			System.out.println("handler:" + carnum_relieve_response);
			// Same unwrapping as the delete reply; any reply other than the two checked shows
			// nothing.
			String result1 = carnum_relieve_response.substring(1,
					carnum_relieve_response.length() - 1);
			Log.v("admin", "jiechuguanlian " + result1);
			if ("success".equals(result1)) {
				Toast.makeText(CarNumActivity.this, "车牌解绑成功",
						Toast.LENGTH_SHORT).show();
				// Sets the clicked row to state 2902, which makes the creator offer the bind and
				// delete buttons again.
				ada.UnBindAt(clickedPosition);
			} else if ("noUnbindByOrder".equals(result1)) {
				Toast.makeText(CarNumActivity.this, "绑定车牌未完成订单,解绑失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void OnStatusError(String error) {
			// Unbind errors are only logged and show no message to the user.
			Log.v("admin", "网络异常 " + error);
		}

		@Override
		public void OnException(Exception e) {
			Log.v("admin", "网络异常  有 exception");

		}
	};

	// 关联
	DataGeter.DataBackListennerWithError dbGuanLian = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			String carnum_update_response=backdata;
			System.out.println("handler:" + carnum_update_response);
			String result = carnum_update_response.substring(1,
					carnum_update_response.length() - 1);
			if ("success".equals(result)) {
				Toast.makeText(CarNumActivity.this, "车牌绑定成功",
						Toast.LENGTH_SHORT).show();
				// 设置默认车牌
				String carNum = sp.getString("carNumTmp", "");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("carNum", carNum);
				editor.commit();

				ada.BindAt(clickedPosition);
			} else if ("hadBind".equals(result)) {
				Toast.makeText(CarNumActivity.this, "车牌已经被绑定，无法关联",
						Toast.LENGTH_SHORT).show();
				// The plate is kept under "scarnum" before the appeal choice is offered; "noNum"
				// is used if carNumTmp is missing.
				SpTools.setString(CarNumActivity.this, "scarnum", sp.getString("carNumTmp", "noNum"));
				showifshensu();
			} else if ("noUnbindByOrder".equals(result)) {
				Toast.makeText(CarNumActivity.this, "车牌有未完成订单，无法关联",
						Toast.LENGTH_SHORT).show();
				SpTools.setString(CarNumActivity.this, "scarnum", sp.getString("carNumTmp", "noNum"));
				showifshensu();
			}

		}

		@Override
		public void OnStatusError(String error) {
			Log.v("admin", "datageter statuserror");

		}

		@Override
		public void OnException(Exception e) {
			Log.v("admin", "has exception");
		}
	};

	// 弹出菜单项
	public void setMenu1(SwipeMenu menu) {
		// create "open" item

		SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		// set item background

		openItem.setBackground(new ColorDrawable(Color.rgb(0, 0, 255)));
		// set item width

		openItem.setWidth(dp2px(90));
		// set item title

		openItem.setTitle("关联");
		// set item title fontsize

		openItem.setTitleSize(18);
		// set item title font color

		openItem.setTitleColor(Color.WHITE);
		// add to menu

		menu.addMenuItem(openItem);

		// create "delete" item

		SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
		// set item background

		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		// set item width

		deleteItem.setWidth(dp2px(90));
		// set a icon

		deleteItem.setIcon(R.drawable.ic_delete);
		// add to menu

		menu.addMenuItem(deleteItem);
	}

	/**
	 * Builds the one-button menu for bound rows. Its title 解除关联 must match the text the click
	 * handler compares against.
	 */
	public void setMenu2(SwipeMenu menu) {
		// create "open" item

		SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		// set item background

		openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
		// set item width

		openItem.setWidth(dp2px(90));
		// set item title

		openItem.setTitle("解除关联");
		// set item title fontsize

		openItem.setTitleSize(18);
		// set item title font color

		openItem.setTitleColor(Color.WHITE);
		// add to menu

		menu.addMenuItem(openItem);
	}

	// 设置菜单栏内容及菜单点击处理
	public void initMenuView(final MyAdspter adapter) {
		// The creator and click listener below read rows by position from this exact list object.
		final List<Map<String, Object>> listin = adapter.getData();
		if (listin != null) {


			// With no rows, the previously installed creator and click listener stay attached.
			if (listin.size() == 0) {
				return;
			}

			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu, int position) {
					// 判断条目绑定的车牌状态
					Map<String, Object> os = listin.get(position);


					if (os != null) {
						String s = (String) os.get("state");
						if (s != null) {
							// Any state other than 2901, including 2902, gets the bind and delete
							// buttons. A row whose map or state is null gets no buttons.
							if (!s.equalsIgnoreCase("2901")) {
								Log.v("admin", position + "need  bind button");
								// 车牌没有绑定，菜单两个按钮
								setMenu1(menu);
							} else {
								// 车牌已经绑定，菜单一个按钮
								setMenu2(menu);
							}

						}
					}

				}
			};


			// set creator
			listView.setMenuCreator(creator);

			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu,
											   int index) {

					// Saved before any request so the reply listeners can find the row.
					clickedPosition = position;
					clickedMenu = menu;
					Log.v("admin", "position" + position + "--menu" + menu
							+ "index" + index);
					Map<String, Object> os = listin.get(position);
					SwipeMenuItem m = menu.getMenuItem(index);
					String title = m.getTitle();
					// The delete item in setMenu1 has only an icon and no title, so a null title
					// means delete. Titles are matched by exact text, ignoring case, so renaming a
					// menu title must be done here too.
					if (title != null) {

						if (title.equalsIgnoreCase("解除关联")) {
							// 解除关联
							String carnum = (String) os.get("carNum");
							Log.v("admin", "carNum=" + carnum);
							// bindingSta=2902 is the same state UnBindAt writes locally on
							// success.
							new DataGeter()
									.sendRequestWithAlert(
											CarNumActivity.this,
											"确认解除关联吗？",
											MyApplication.SERVER + "/api/leaguer/updateBindState.do",
											"leagureId="
													+ sp.getString("tel", "")
													+ "&plateNo=" + carnum
													+ "&bindingSta=2902",dbJieChuGuanLian);
						} else if (title.equalsIgnoreCase("关联")) {

							// 关联
							new DataGeter()
									.sendRequestWithAlert(
											CarNumActivity.this,
											"确认关联吗？",
											MyApplication.SERVER + "/api/leaguer/updateBindState.do",
											"leagureId="
													+ sp.getString("tel", "")
													+ "&plateNo="
													+ os.get("carNum")
													+ "&bindingSta=2901",dbGuanLian);

							// 保存点击的carNumTmp
							SharedPreferences.Editor editor = sp.edit();
							// The bind listener reads this value later to set the default plate,
							// or the plate to appeal.
							editor.putString("carNumTmp", os.get("carNum")
									.toString());
							editor.commit();

						}

					} else {

						// 删除操作

						new DataGeter()
								.sendRequestWithAlert(
										CarNumActivity.this,
										"确认删除吗？",
										MyApplication.SERVER + "/api/leaguer/deleteBindPlate.do",
										"leagureId=" + sp.getString("tel", "")
												+ "&plateNo="
												+ os.get("carNum"),dbDelete);
					}
				}

			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_num);

		// These preferences supply "tel" for every request and hold carNumTmp and carNum.
		sp = getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);

		bt_car_num_back = (ImageButton) findViewById(R.id.bt_car_num_back);
		bt_car_num_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_car_num_add = (Button) findViewById(R.id.bt_car_num_add);
		bt_car_num_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CarNumActivity.this, CarNumAddActivity2.class);
				startActivity(intent);
			}
		});

		listView = (SwipeMenuListView) findViewById(R.id.list_user_car_num);

		// Pull-to-refresh sends the same request as onResume; the header is hidden right after
		// sending, without waiting for the reply.
		listView.setRefreshCallBack(new SwipeMenuListView.RefreshCallBack() {
			@Override
			public void onRefreshing() {
				showDialog();
				new DataGeter()
						.sendRequest(
								MyApplication.SERVER + "/api/leaguer/leagureBindPlateList.do",
								"leagureId=" + sp.getString("tel", ""),dbGetData);
				System.out.println("已经获取服务器新的数据");
				listView.hideViewHeader();
			}
		});

	}

	/**
	 * Offers an appeal: choice 0 opens Activity_FindCard, and choice 1 only closes the dialog.
	 */
	private void showifshensu() {
		String[] items = { "申诉", "取消" };
		// 对话框
		new AlertDialog.Builder(CarNumActivity.this)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							dialog.dismiss();

							// 申诉
							Intent intent = new Intent(CarNumActivity.this,
									Activity_FindCard.class);
							startActivity(intent);
						}
						if (which == 1) {

							dialog.dismiss();
						}
					}
				}).show();

	}


	/**
	 * Reuses one ProgressDialog and shows it only if it is not already showing, so a refresh
	 * during a resume load does not stack dialogs.
	 */
	public void showDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		if (!pd.isShowing()) {
			pd.setMessage("加载中");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void removeDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * The list is reloaded every time the activity returns to the foreground, for example after
	 * CarNumAddActivity2 closes, so newly added plates appear.
	 */
	@Override
	protected void onResume() {
		showDialog();
		new DataGeter()
				.sendRequest(
						MyApplication.SERVER + "/api/leaguer/leagureBindPlateList.do",
						"leagureId=" + sp.getString("tel", ""),dbGetData);
		
		super.onResume();
	}

	/**
	 * For example, 90 dp on a display with density 2.0 gives 180 px; the fraction is truncated by
	 * the cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Holds the list it was given rather than a copy. Its mutators change that list in place and
	 * then post it to handInitMenu, instead of notifying the list view themselves.
	 */
	public class MyAdspter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private List<Map<String, Object>> data;

		public MyAdspter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public List<Map<String, Object>> getData() {
			return data;
		}

		public void removeDataAt(int position) {
			if (data != null) {

				// Positions outside 0 to size-1, including -1, are ignored.
				if (position <= (data.size() - 1) && position >= 0) {
					this.data.remove(position);
					Message m = new Message();
					m.obj = data;
					handInitMenu.sendMessage(m);
				}
			}
		}

		/**
		 * Setting state 2901 makes getView show 关联 and makes the creator choose setMenu2 for this
		 * row.
		 */
		public void BindAt(int position) {
			Map<String, Object> d = data.get(position);
			d.put("state", "2901");
			data.set(position, d);
			Message m = new Message();
			m.obj = data;
			handInitMenu.sendMessage(m);
		}

		/**
		 * Setting state 2902 clears the label in getView and brings back the two-button menu.
		 */
		public void UnBindAt(int position) {
			Map<String, Object> d = data.get(position);
			d.put("state", "2902");
			data.set(position, d);
			Message m = new Message();
			m.obj = data;
			handInitMenu.sendMessage(m);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian = null;
			// A new row view gets a holder stored as its tag; a recycled row reuses its holder.
			if (convertView == null) {
				zujian = new Zujian();
				// 获取组件布局
				convertView = layoutInflater.inflate(
						R.layout.list_car_num_item, null);
				zujian.state ="";
				zujian.carNum = (TextView) convertView
						.findViewById(R.id.tv_user_carnum);
				zujian.def = (TextView) convertView
						.findViewById(R.id.tv_user_carnum_default);
				zujian.longPress = (RelativeLayout) convertView.findViewById(R.id.layout_carNum_longPress);

				convertView.setTag(zujian);

			} else {
				zujian = (Zujian) convertView.getTag();
			}
			// State is read again on every call, because a recycled view's holder still carries
			// the state of the row it showed before.
			zujian.state = (String) data.get(position).get("state");
			// Only state 2901 shows the 关联 label; every other state shows an empty label.
			if ("2901".equals(zujian.state)) {
				zujian.carNum.setText((String) data.get(position).get("carNum"));
				zujian.def.setText("关联");
			} else {
				zujian.carNum.setText((String) data.get(position).get("carNum"));
				zujian.def.setText("");
			}

			return convertView;

		}

		/**
		 * Caches a row's child views and last state so that getView avoids repeated findViewById
		 * calls.
		 */
		public final class Zujian {
			public TextView carNum, def;
			public String state;
			public RelativeLayout longPress;
		}

	}
}
