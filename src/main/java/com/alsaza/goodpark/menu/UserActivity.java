/*
 * Shows the signed-in member's account screen inside the main tab host. It loads the member's
 * name, plate and balance from the server each time the screen resumes, lets the user turn
 * automatic payment on or off, and opens the account sub-screens. onCreate must run first: it
 * builds the views and reads the loginInfo preferences, whose "tel" value is sent as the member id
 * in the requests. The autopay code saved through SpTools is the state the switch returns to
 * whenever a change request fails.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.MyApplication;
import com.alsaza.goodpark.menu.user.CarNumActivity;
import com.alsaza.goodpark.menu.user.CouponActivity;
import com.alsaza.goodpark.menu.user.InvoicingActivity;
import com.alsaza.goodpark.menu.user.RechargeActivity;
import com.alsaza.goodpark.menu.user.RechargeCardActivity;
import com.alsaza.goodpark.menu.user.UserInfoActivity;
import com.alsaza.goodpark.utils.DataGeter;
import com.alsaza.goodpark.utils.KeyHomeUtil;
import com.alsaza.goodpark.utils.MyProgressDialog;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.SlidingMenuView;
import com.alsaza.goodpark.view.SwitchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends ActivityGroup {
	private RelativeLayout layout_user_car_num, layout_user_creditcard, layout_user_parkingrecord, layout_user_membercard, layout_user_rechargecard,
			layout_user_invoice, layout_hyye;
	private TextView tv_user_sex, tv_user_tel, tv_user_carNum, tv_user_overage, tv_user_cardCount, et_user_nameAndSex, text_title;
	private Button bt_user_modiName;
	private ImageButton button_menu;
	private SharedPreferences sp;
	/**
	 * Static so the static changeicon handler can reach the current screen's avatar view. It is
	 * null when no screen holds it.
	 */
	private static ImageView iv_userInfo;
	private SwitchView auto_switch;
	/**
	 * Time of the last back press that showed the exit hint, used by exit() to detect a second
	 * press within 2000 ms.
	 */
	private long mExitTime;
	private MyProgressDialog pd = new MyProgressDialog(this);

	/**
	 * Takes a Bitmap in msg.obj and shows it as the avatar. If no screen holds the view, the
	 * message is dropped.
	 */
	public static Handler changeicon = new Handler() {
		public void handleMessage(Message msg) {
			Log.v("admin", "useractivity get info" + msg.obj.toString());
			Bitmap bitmap = (Bitmap) msg.obj;
			if (iv_userInfo != null)
				iv_userInfo.setImageBitmap(bitmap);
		}
	};

	/**
	 * Handles a name-change reply, which is a quoted word. substring drops the first and last
	 * characters, so "\"success\"" becomes success. Afterwards it calls onResume, which shows the
	 * dialog again and re-requests the profile so the new name is displayed.
	 */
	DataGeter.DataBackListennerWithError user_name_response = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			String name_response = backdata;
			pd.removeDialog();
			System.out.println("handler:" + name_response);
			String result = name_response.substring(1, name_response.length() - 1);
			if ("success".equals(result)) {
				Toast.makeText(UserActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
			onResume();

		}

		@Override
		public void OnStatusError(String error) {
			pd.removeDialog();
			MyApplication.OnStatusError(error, UserActivity.this);
		}

		@Override
		public void OnException(Exception e) {
			pd.removeDialog();
			MyApplication.OnRequestException(e, UserActivity.this);
		}
	};
	/**
	 * Parses the profile JSON. Any missing key throws JSONException, which is only printed, so the
	 * fields keep their old text.
	 */
	DataGeter.DataBackListennerWithError user_info_response = new DataGeter.DataBackListennerWithError() {

		@Override
		public void OnDatBack(String backdata) {
			String response = backdata;
			pd.removeDialog();
			Log.v("admin", response);
			System.out.println("handler:" + response);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				String name;
				// org.json returns the text "null" for a JSON null, so a member with no name gets
				// the greeting instead.
				if ("null".equals(jsonObject.getString("leaguerName"))) {
					name = "您好";
				} else {
					name = jsonObject.getString("leaguerName");
				}
				String carNum = jsonObject.getString("licensePlate");
				String overage;
				// A null balance is shown as 0.0 rather than the text null.
				if ("null".equals(jsonObject.getString("currSum"))) {
					overage = "0.0";
				} else {
					overage = jsonObject.getString("currSum");
				}
				String sex = jsonObject.getString("leaguerSex");

				SpTools.setString(UserActivity.this, "sex", sex);
				SpTools.setString(UserActivity.this, "userName", name);

				// 性别为保密的显示先生
				if ("男".equals(sex)) {
					// Only the exact value 女 gives 女士. Every other value, including an empty or
					// unknown one, falls to 先生.
					tv_user_sex.setText("先生");
				} else if ("女".equals(sex)) {
					tv_user_sex.setText("女士");
				} else {
					tv_user_sex.setText("先生");
				}

				// The full name is stored through addname2xml before it is shortened. For example,
				// a six-character name is saved whole but shown as its first four characters.
				Message m1 = new Message();
				m1.obj = name;
				addname2xml.sendMessage(m1);
				System.out.println("name-=" + name);
				if (name.length() > 4) {
					name = (String) name.subSequence(0, 4);
				}
				et_user_nameAndSex.setText(name);
				et_user_nameAndSex.setEnabled(false);
				tv_user_carNum.setText("null".equals(carNum) ? "未绑定" : carNum);
				tv_user_overage.setText(overage + "元");
				// Fixed text; the response is not read for a card count.
				tv_user_cardCount.setText("1张");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void OnStatusError(String error) {
			pd.removeDialog();
			MyApplication.OnStatusError(error, UserActivity.this);
		}

		@Override
		public void OnException(Exception e) {
			pd.removeDialog();
			MyApplication.OnRequestException(e, UserActivity.this);
		}
	};

	/**
	 * Saves the name it receives under the "uname_yyy" preference key.
	 */
	Handler addname2xml = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String name = (String) msg.obj;
			SpTools.setString(UserActivity.this, "uname_yyy", name);
		}
	};

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loader is initialised before initView inflates any image views.
		MyApplication.initloader(getApplicationContext());

		// initView must come first: initData finds views in the layout that initView sets.
		// onResume later relies on sp and auto_switch, both of which are set here.
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		File file;
		String tel = SpTools.getString(UserActivity.this, "tel", "");
		Log.v("admin", "useractivity tel is null ? " + tel);
		try {
			// The avatar file is named after the saved tel plus ".png". When it is absent, the
			// bundled default is shown; an IOException leaves whatever image was already there.
			file = MyApplication.getImgFile(tel + ".png");
			if (!file.exists()) {
				iv_userInfo.setImageResource(R.drawable.user);
			} else {
				FileInputStream in = new FileInputStream(file);
				iv_userInfo.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取SharedPreferences对象
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// 初始化根据上边信息显示在页面上的组件
		et_user_nameAndSex = (TextView) findViewById(R.id.et_user_nameAndSex);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		tv_user_carNum = (TextView) findViewById(R.id.tv_user_carNum);
		tv_user_overage = (TextView) findViewById(R.id.tv_user_overage);
		tv_user_cardCount = (TextView) findViewById(R.id.tv_user_cardCount);
		// 初始化选项组件
		layout_user_creditcard = (RelativeLayout) findViewById(R.id.layout_user_creditcard);
		layout_user_car_num = (RelativeLayout) findViewById(R.id.layout_user_car_num);
		layout_user_membercard = (RelativeLayout) findViewById(R.id.layout_user_membercard);
		layout_user_rechargecard = (RelativeLayout) findViewById(R.id.layout_user_rechargecard);
		layout_user_invoice = (RelativeLayout) findViewById(R.id.layout_user_invoice);

		// The stored tel is shown as the member's phone and is also the id that every server call
		// here sends.
		String tel = sp.getString("tel", "");
		tv_user_tel.setText(tel);

		layout_user_creditcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This entry only shows a "not yet open" toast.
				Toast.makeText(UserActivity.this, "此功能尚未开放 ", Toast.LENGTH_SHORT).show();
			}
		});

		layout_user_car_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserActivity.this, CarNumActivity.class);
				startActivity(i);
			}
		});

		layout_user_membercard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserActivity.this, RechargeCardActivity.class);
				startActivity(i);
			}
		});

		layout_user_rechargecard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserActivity.this, CouponActivity.class);
				startActivity(i);
			}
		});

		layout_user_invoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserActivity.this, InvoicingActivity.class);
				startActivity(i);
			}
		});

	}

	private void initView() {
		setContentView(R.layout.activity_user);
		layout_hyye = (RelativeLayout) findViewById(R.id.layout_hyye);
		button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
		auto_switch = (SwitchView) findViewById(R.id.auto_swicth);
		// Shows the progress dialog before the request. Both branches build the same URL;
		// sendAutoPay appends 0101 when the switch opens and 0102 when it closes.
		auto_switch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

			@Override
			public void onSwitchChanged(boolean open) {
				pd.showDialog();
				if (open) {
					String url = MyApplication.SERVER + "/api/leaguer/updateLeagureAutoPayState.do?leagureId=" + sp.getString("tel", "") + "&autoPay=";
					sendAutoPay(url, "0101");
				} else {
					String url = MyApplication.SERVER + "/api/leaguer/updateLeagureAutoPayState.do?leagureId=" + sp.getString("tel", "") + "&autoPay=";
					sendAutoPay(url, "0102");
				}
			}
		});

		button_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On screen 1 the button opens the sliding menu; on any other screen it closes it.
				if (MainActivity.slidingMenuView.getCurrentScreen() == 1) {
					MainActivity.showMenu(UserActivity.this);
				} else {
					MainActivity.hideMenu();
				}
			}
		});
		layout_hyye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserActivity.this, RechargeActivity.class));
			}
		});
		text_title = (TextView) findViewById(R.id.tv_base_content_title);
		text_title.setText(R.string.user);
		iv_userInfo = (ImageView) findViewById(R.id.iv_userInfo);
		iv_userInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(UserActivity.this, UserInfoActivity.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Sends the autopay change as a GET on a new thread. It posts every result back through
	 * mHandler, so the dialog, toasts and switch are only touched on the main thread.
	 */
	private void sendAutoPay(final String baseUrl, final String state) {
		new Thread() {
			public void run() {
				try {
					String url = baseUrl + state;
					final HttpGet httpGet = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse resp = client.execute(httpGet);
					if (resp.getStatusLine().getStatusCode() == 200) {
						final String response = EntityUtils.toString(resp.getEntity());
						// The reply is handled 500 ms later. Only the exact quoted words fail and
						// success are acted on; any other body just closes the dialog.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								pd.removeDialog();
								if (response.equals("\"fail\"")) {
									Toast.makeText(UserActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
									// On failure the switch goes back to the saved code. If
									// nothing has been saved yet, neither check matches and the
									// switch keeps its new position.
									if (SpTools.getString(UserActivity.this, "autopay", "").equals("0101")) {
										auto_switch.setSwitchStatus(true);
									}
									if (SpTools.getString(UserActivity.this, "autopay", "").equals("0102")) {
										auto_switch.setSwitchStatus(false);
									}

								}
								if (response.equals("\"success\"")) {
									Toast.makeText(UserActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
									// On success the saved code is updated to match, so later
									// failures and onResume restore to this state.
									if (state.equals("0101")) {
										auto_switch.setSwitchStatus(true);
										SpTools.setString(UserActivity.this, "autopay", "0101");
									}
									if (state.equals("0102")) {
										auto_switch.setSwitchStatus(false);
										SpTools.setString(UserActivity.this, "autopay", "0102");
									}
								}
							}
						}, 500);
					} else {
						// A status other than 200 restores the switch to on only when the saved
						// code is 0101.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pd.removeDialog();
								Toast.makeText(UserActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								auto_switch.setSwitchStatus(SpTools.getString(UserActivity.this, "autopay", "").equals("0101"));
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					autoPayFailed(e);
				} catch (IOException e) {
					e.printStackTrace();
					autoPayFailed(e);
				}
			};
		}.start();
	}

	/** 请求异常：关闭进度框，提示，开关恢复为已保存的状态 */
	private void autoPayFailed(final Exception e) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				pd.removeDialog();
				MyApplication.OnRequestException(e, UserActivity.this);
				auto_switch.setSwitchStatus(SpTools.getString(UserActivity.this, "autopay", "").equals("0101"));
			}
		});
	}

	/**
	 * If the default screen is showing, a first back press shows a hint and records the time. A
	 * second press within 2000 ms sends the app to the background. For example, presses at 0 ms
	 * and 1500 ms leave the app, while 0 ms and 2500 ms only show the hint twice. If the menu is
	 * open, it scrolls back instead.
	 */
	private void exit() {
		if (MainActivity.slidingMenuView.isDefaultScreenShowing()) {// 判断左右滑屏
			if ((System.currentTimeMillis() - mExitTime) > 2000) {// 判断时间
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 把程序退到后台
				KeyHomeUtil.getKeyHome(UserActivity.this);
			}
		} else {
			MainActivity.slidingMenuView.scrollRight();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and switches the tab content to the first menu, so it never
		// finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toMain() {

		Intent i = new Intent(this, Menu1Activity.class); // 主要的就是这个FLAG
		// Resets the sliding menu state before the first menu's view is shown.
		SlidingMenuView.state = 1;
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP lets the local activity manager reuse an existing Menu1Activity instead of
		// stacking a new one. Its window's decor view is then swapped into the shared tab
		// container.
		View view = this.getLocalActivityManager().startActivity(Menu1Activity.class.getName(), i).getDecorView();
		MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
		MainActivity.tabcontent.removeAllViews();
		MainActivity.tabcontent.addView(view);
		// Records which menu tab is now active.
		MainActivity.flag = R.id.layout_menu1;
	}

	@Override
	protected void onResume() {
		// Each time the screen resumes, the dialog is shown and the profile is fetched again;
		// user_info_response closes the dialog.
		pd.showDialog();
		DataGeter d1 = new DataGeter();
		d1.sendRequest(MyApplication.SERVER + "/api/leaguer/queryLeagureAllInfo.do", "leagureId=" + sp.getString("tel", ""), user_info_response);
		super.onResume();
		JPushInterface.onResume(this);
		// The switch mirrors the saved code. Anything other than 0101, including no saved value,
		// shows it as off.
		if (SpTools.getString(UserActivity.this, "autopay", "").equals("0101")) {
			auto_switch.setSwitchStatus(true);
		} else {
			auto_switch.setSwitchStatus(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only when it still points at this instance's view, so a
		// newer screen's avatar view is not lost.
		if (iv_userInfo == findViewById(R.id.iv_userInfo)) // 新页面可能已先创建
			iv_userInfo = null;
	}
}
