/*
 * Lets the user build a licence plate on a popup keyboard of province characters, capital letters
 * and digits, then sends it to the server to be bound to the logged-in account. Each key tap adds
 * to or trims the shared `strings` list. The joined text goes through handler_value into
 * tv_bindnum_y. The add button checks that text, resets the input and sends an HTTP GET on a
 * background thread. The reply comes back on `handler`, which saves the plate to the "loginInfo"
 * preferences and finishes on "success", or else offers an appeal dialog. onStart and onResume
 * prefill the plate from a province and city code stored through SpTools.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.utils.StartActivityUtil;
import com.alsaza.goodpark.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CarNumAddActivity2 extends Activity {

	/**
	 * Keys typed so far, one entry per key, so a province character counts as one entry.
	 * itemlistenner refuses to add past 7 entries. The add, cancel and confirm buttons all clear
	 * it.
	 */
	List<String> strings = new ArrayList<String>();
	/**
	 * Popup that currently holds the keyboard. showpopupwindow sets it, and the buttons check
	 * isShowing before dismissing it.
	 */
	static PopupWindow pup;
	private final int requestcode_privence = 0x1c0;// 请求获取省份

	protected static final TextView View = null;
	/**
	 * Plate last submitted or prefilled. The response handler and the appeal dialog use it in
	 * messages, and a successful bind saves it under "carNum". It is set to null after cancel,
	 * after a duplicate plate and after any appeal-dialog choice.
	 */
	static String carnum;

	SimpleAdapter adapter;
	SimpleAdapter adapternum;
	SimpleAdapter adapterc;
	Button btnbindbutton;
	TextView tv_bindnum_y;
	/**
	 * First view that opened the keyboard; it is kept and reused as the anchor for later popups.
	 */
	View vshuru;
	private SharedPreferences sp;
	PickerView minute_pv;
	PickerView second_pv;
	String m_pv = "";
	String s_pv = "";

	protected static final int CARNUMADD_RESPONSE = 0;
	/**
	 * When false, the add button first asks MyApplication.ifIsExit whether the plate is already
	 * bound and stops without sending a request if it is.
	 */
	private boolean isFromMain;// 是否是从主界面进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing launch data is treated the same as not coming from the main screen.
		Bundle b = StartActivityUtil.getData(CarNumAddActivity2.this);
		if (b == null) {
			isFromMain = false;
		} else {
			isFromMain = b.getBoolean("isFromMain");
		}
		String[] privinces = { "京", "沪", "粤", "川", "津", "渝", "苏", "浙", "冀", "湘",
				"鄂", "豫", "晋", "琼", "桂", "吉", "辽", "鲁", "黑", "赣", "闽", "皖", "青",
				"甘", "陕", "藏", "云", "贵", "蒙", "新", "宁", };
		String[] citys = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		String[] num = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "←" };
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_car_num_add2);
		ImageView ivback = (ImageView) findViewById(R.id.iv_back_carnumadd);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bindnum_y = (TextView) findViewById(R.id.tv_bindnum_y);
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Each key list becomes a SimpleAdapter over the same province_item layout, with its own
		// map key bound to tv_privince_item. itemlistenner reads the tapped key from that
		// TextView, so all three grids must keep this id.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < privinces.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("textItem", privinces[i]);
			items.add(item);
		}

		adapter = new SimpleAdapter(this, items, R.layout.province_item,
				new String[] { "textItem" },
				new int[] { R.id.tv_privince_item });
		List<Map<String, Object>> itemsc = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < citys.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("city", citys[i]);
			itemsc.add(item);
		}

		adapterc = new SimpleAdapter(this, itemsc, R.layout.province_item,
				new String[] { "city" }, new int[] { R.id.tv_privince_item });
		List<Map<String, Object>> itemsnum = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < num.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("num", num[i]);
			itemsnum.add(item);
		}

		adapternum = new SimpleAdapter(this, itemsnum, R.layout.province_item,
				new String[] { "num" }, new int[] { R.id.tv_privince_item });
		// Tapping the plate field opens the keyboard, always anchored at the first view stored in
		// vshuru.
		tv_bindnum_y.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vshuru == null) {
					vshuru = v;
				}
				TextView tvtem = (TextView) v;
				CharSequence text = tvtem.getText();
				showkeyboard(vshuru);
			}
		});
		btnbindbutton = (Button) findViewById(R.id.btnaddcar);

		btnbindbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence text = tv_bindnum_y.getText();

				if (text != null) {
					// Spaces are removed before the check. The pattern needs exactly seven
					// characters: one Han character or capital letter, then six capitals or
					// digits. For example "京A12345" is 1 + 6 = 7 characters and passes, while a
					// plate with five digits fails with a toast.
					String carnusm = text.toString().replace(" ", "");
					Log.v("admin", "即将发送请求,车牌号为" + carnusm);
					if (!carnusm.matches("^[\u4e00-\u9fa5|A-Z]{1}[A-Z0-9]{6}$")) {
						Toast.makeText(CarNumAddActivity2.this, "请输入正确车牌号",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// On valid input the field returns to its prompt text and the popup closes
						// before any duplicate check or request.
						strings.clear();
						if (tv_bindnum_y != null) {
							tv_bindnum_y.setText("请选择车牌号");
						}
						if (pup != null && pup.isShowing()) {
							pup.dismiss();
						}
						if (!isFromMain) {
							// 不是从主界面出现,此时需要判断是否绑定,若绑定了,则需要弹出提示界面
							boolean isexited = MyApplication.ifIsExit(carnusm);
							if (isexited) {
								Toast.makeText(CarNumAddActivity2.this,
										"您已经绑定了该车牌", Toast.LENGTH_SHORT).show();
								if (pup != null && pup.isShowing()) {
									pup.dismiss();
								}
								if (tv_bindnum_y != null) {
									tv_bindnum_y.setText(null);
								}
								strings.clear();
								carnum = null;
								return;
							}
						}
						// carnum is set before the request so the handler can show it and save it
						// when the reply arrives.
						carnum = carnusm;
						sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/addBindPlate.do",
								"leagureId=" + sp.getString("tel", "")
										+ "&plateNo=" + carnusm,
								CARNUMADD_RESPONSE);
					}

				}
			}
		});

	}

	/**
	 * Runs a GET of url + "?" + para on a new thread. A 200 reply body, decoded as UTF-8, is
	 * posted to handler with what = result. Any other status code, or an exception, goes to
	 * MyApplication.postRequestFailure with either the status text or the exception. The client's
	 * connection manager is shut down in finally, whatever the outcome.
	 */
	private void sendRequestWithHttpClient(final String url,
			final String para, final int result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url + "?" + para);
				System.out.println(url + "?" + para);
				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message message = new Message();
						message.what = result;
						message.obj = response;
						handler.sendMessage(message);
					} else {
						MyApplication.postRequestFailure(handler, httpResponse.getStatusLine().getStatusCode() + "", null, CarNumAddActivity2.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyApplication.postRequestFailure(handler, null, e, CarNumAddActivity2.this);
				} finally {
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		String province = SpTools.getString(CarNumAddActivity2.this,
				"province", "");
		String cityCode = SpTools.getString(CarNumAddActivity2.this,
				"cityCode", "");

		// The stored text is shown only when both the province and the city code are non-empty.
		if (!"".equals(province) && !"".equals(cityCode)) {
			tv_bindnum_y.setText(province + cityCode);
		}
		super.onResume();
	}

	/**
	 * Inflates layoutid into a full-width, wrap-height popup shown at the bottom of v's window,
	 * and stores it in pup. It returns the inflated root so showkeyboard can find the grids and
	 * buttons inside it.
	 */
	private View showpopupwindow(Context con, View v,int layoutid) {
		View vp = LayoutInflater.from(con)
		.inflate(layoutid, null);
		PopupWindow p = new PopupWindow(vp,
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		p.setFocusable(true);
		p.setBackgroundDrawable(new PaintDrawable());
		p.setAnimationStyle(R.style.popwin_anim_style);
		p.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pup = p;
		return vp;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String sheng = SpTools.getString(CarNumAddActivity2.this, "province",
				"");
		String city = SpTools.getString(CarNumAddActivity2.this, "cityCode", "");
		// The province and city code are added as two separate entries. As a result, backspace
		// removes the city code first, and the 7-entry limit counts each as one key. Both
		// preferences are then emptied, so the prefill happens only once.
		if (!sheng.isEmpty() && !city.isEmpty()) {
			if (!strings.isEmpty()) {
				strings.clear();
			}
			strings.add(sheng);
			strings.add(city);
			carnum = sheng + city;
			tv_bindnum_y.setText(sheng + city);
			SpTools.setString(CarNumAddActivity2.this, "province", "");
			SpTools.setString(CarNumAddActivity2.this, "cityCode", "");
			// 地址存在，搞定需要的值;键盘等车牌框显示后弹出
			tv_bindnum_y.post(new Runnable() {
				public void run() {
					showkeyboard(tv_bindnum_y);
				}
			});
		}
	}

	/**
	 * All three grids share this listener. A cell with null or empty text is ignored. "←" removes
	 * the last entry, and does nothing when the list is empty. Any other key is added unless 7
	 * entries already exist. The entries are then joined and posted to handler_value. For example,
	 * ["京","A"] plus a tap on "1" gives "京A1".
	 */
	AdapterView.OnItemClickListener itemlistenner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RelativeLayout re = (RelativeLayout) view;
			TextView tv_board = (TextView) re
					.findViewById(R.id.tv_privince_item);
			CharSequence value = tv_board.getText();
			if (value == null) {
				Log.v("admin", "is null  one");
				return;
			} else if (tv_board.getText() != null
					&& tv_board.getText().length() != 0) {
			} else {
				Log.v("admin", "is null");
				return;
			}
			String keyvalue = tv_board.getText().toString();
			if (keyvalue.equalsIgnoreCase("←")) {
				if (strings.size() == 0) {
					return;
				}
				strings.remove(strings.size() - 1);
			} else {
				if (strings.size() >= 7) {
					Toast.makeText(CarNumAddActivity2.this, "车牌号码过长，请检查输入",
							Toast.LENGTH_LONG).show();
					return;
				}
				strings.add(keyvalue);
			}
			// 发送一个消息
			String svalue = "";
			for (int i = 0; i < strings.size(); i++) {
				svalue += strings.get(i);
			}
			Message message = new Message();
			message.obj = svalue;
			handler_value.sendMessage(message);

		}
	};
	/**
	 * Runs on the main thread. It drops the first and last characters of the body before
	 * comparing, so a reply "\"success\"" becomes success. On success it commits carNum and
	 * finishes. "fail", "hadBind" and any other reply each show a toast and then the appeal
	 * dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CARNUMADD_RESPONSE:
				String response = (String) msg.obj;
				System.out.println("handler:" + response);
				response = response.substring(1, response.length() - 1);
				if ("success".equals(response)) {
					Toast.makeText(CarNumAddActivity2.this,
							"车牌:" + carnum + "绑定成功", Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("carNum", carnum);
					editor.commit();
					finish();
				} else if ("fail".equals(response)) {
					Toast.makeText(CarNumAddActivity2.this,
							"车牌:" + carnum + "绑定失败", Toast.LENGTH_SHORT).show();
					showifshensu();
				} else if ("hadBind".equals(response)) {
					Toast.makeText(CarNumAddActivity2.this,
							"车牌:" + carnum + "已被绑定", Toast.LENGTH_SHORT).show();
					showifshensu();
				} else {
					Toast.makeText(CarNumAddActivity2.this,
							"车牌:" + carnum + "绑定失败", Toast.LENGTH_SHORT).show();
					showifshensu();
				}
				break;
			}
		}
	};

	/**
	 * Shows the joined key text in the plate field; a null message is ignored.
	 */
	Handler handler_value = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			if (s != null) {
				Log.v("admin", s);
				if (tv_bindnum_y != null) {
					tv_bindnum_y.setText(s);
				}
			}
		}
	};

	/**
	 * Builds a new popup on each call and attaches the province, letter and digit adapters and
	 * itemlistenner to the three grids. Cancel clears the field, strings and carnum. Confirm
	 * clears only strings and leaves the text in the field for the add button to read. After a
	 * confirm, the next key tap starts a new list and overwrites the field.
	 */
	public void showkeyboard(View v) {

		View vp =showpopupwindow(this, v, R.layout.pupview_keyboard);
		GridView gvboard1 = (GridView) vp
				.findViewById(R.id.grv_boardprovience);
		GridView grvcity = (GridView) vp.findViewById(R.id.grv_boardcity);
		GridView grvnum = (GridView) vp.findViewById(R.id.grv_boardother);
		gvboard1.setAdapter(adapter);
		grvcity.setAdapter(adapterc);
		grvnum.setAdapter(adapternum);
		Button btnquxiao = (Button) vp.findViewById(R.id.btn_b_quxiao);
		Button btnqueding = (Button) vp.findViewById(R.id.btn_b_queding);
		btnquxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pup != null && pup.isShowing()) {
					pup.dismiss();
					if (tv_bindnum_y != null) {
						tv_bindnum_y.setText(null);
					}
					
					strings.clear();
					carnum = null;
				}
			}
		});
		btnqueding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pup != null && pup.isShowing()) {
					pup.dismiss();
					strings.clear();
				}
			}
		});
		gvboard1.setOnItemClickListener(itemlistenner);
		grvcity.setOnItemClickListener(itemlistenner);
		grvnum.setOnItemClickListener(itemlistenner);

	}

	/**
	 * Same check and request as the add button, but with no duplicate check and no reset of the
	 * input.
	 */
	private void bindcarnum(SharedPreferences sp, String num) {
		String car_num = num;
		if (!car_num.matches("^[\u4e00-\u9fa5|A-Z]{1}[A-Z0-9]{6}$")) {
			Toast.makeText(CarNumAddActivity2.this, "请输入正确车牌号",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 发送一个请求
			sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/addBindPlate.do",
					"leagureId=" + sp.getString("tel", "") + "&plateNo="
							+ car_num, CARNUMADD_RESPONSE);
		}
	}

	/**
	 * Does nothing if the activity is already finishing. Choice 0 stores carnum under "scarnum"
	 * through SpTools and then starts Activity_FindCard. Both choices clear carnum.
	 */
	private void showifshensu() {
		if (isFinishing()) {
			return;
		}
		String items[] = { "申诉", "取消" };

		new AlertDialog.Builder(CarNumAddActivity2.this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							dialog.dismiss();
							Intent inte = new Intent(CarNumAddActivity2.this,
									Activity_FindCard.class);
							SpTools.setString(CarNumAddActivity2.this,
									"scarnum", carnum);
							startActivity(inte);
							carnum = null;
						}
						if (which == 1) {
							carnum = null;
							dialog.dismiss();
						}
					}
				}).show();

	}
}
