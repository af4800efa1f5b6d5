/*
 * Lets the logged-in user bind a licence plate to their account. The plate is split across two
 * text fields: the first holds the region prefix, which the two pickers or the values read in
 * onResume fill in, and the second is typed by the user. Pressing the add button checks the joined
 * plate and sends a GET request on a worker thread. That thread posts the server's body to
 * handler, which runs on the main thread, shows the outcome and, on success, stores the plate in
 * the "loginInfo" preferences and closes the screen.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.PickerView;
import com.alsaza.goodpark.view.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CarNumAddActivity extends Activity {

	/**
	 * Last values picked on the two pickers. Both start empty, so the first field shows only one
	 * part until both pickers have been used.
	 */
	String m_pv = "";
	String s_pv = "";
	PickerView minute_pv;
	PickerView second_pv;
	private Button bt_car_num_add_back;
	private LinearLayout layout_user_car_num_add2;
	private EditText et_user_car_num_add_num;
	private EditText et_user_car_num_add_num2;
	private Button button_user_car_num_add;

	/** 服务器返回 */
	protected static final int CARNUMADD_RESPONSE = 0;

	/**
	 * Shared "loginInfo" preferences: "tel" is read as the member id for the request, and "carNum"
	 * is written after a successful bind.
	 */
	private SharedPreferences sp;

	/**
	 * 更新界面,用来处理后台和网络请求返回的结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CARNUMADD_RESPONSE:// 网络请求绑定车牌返回状态
				// Body string as posted by sendRequestWithHttpClient, for example "\"hadBind\"",
				// which becomes hadBind once its first and last characters are dropped.
				String response = (String) msg.obj;
				System.out.println("handler:" + response);

				// 去掉返回字符串首尾的引号
				String resultString = response.substring(1, response.length()-1);
				// Re-read from the fields when the reply arrives, so the toast and the stored
				// value show what the fields hold now.
				String carNum = et_user_car_num_add_num.getText().toString()
						.trim()
						+ et_user_car_num_add_num2.getText().toString().trim();

				// Any other reply, "fail" included, falls through to the failure toast. Only
				// success stores carNum, and commit runs before finish.
				if ("success".equals(resultString)) {
					// 成功
					Toast.makeText(CarNumAddActivity.this,
							"车牌:" + carNum + "绑定成功", Toast.LENGTH_SHORT).show();
					Editor editor = sp.edit();
					editor.putString("carNum", carNum);
					editor.commit();
					finish();
				} else if ("fail".equals(resultString)) {
					// 失败
					Toast.makeText(CarNumAddActivity.this,
							"车牌:" + carNum + "绑定失败", Toast.LENGTH_SHORT).show();
				} else if ("hadBind".equals(resultString)) {
					// 已经被绑定
					Toast.makeText(CarNumAddActivity.this,
							"车牌:" + carNum + "已被绑定", Toast.LENGTH_SHORT).show();
				} else {
					// 失败
					Toast.makeText(CarNumAddActivity.this,
							"车牌:" + carNum + "绑定失败", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面上没有标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_num_add);

		// 启动省份选择界面
		startActivity(new Intent(CarNumAddActivity.this,
				ProvinceChooseActivity.class));

		sp = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// 返回按钮
		bt_car_num_add_back = (Button) findViewById(R.id.bt_car_num_add_back);
		bt_car_num_add_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout_user_car_num_add2 = (LinearLayout) findViewById(R.id.layout_user_car_num_add2);
		et_user_car_num_add_num = (EditText) findViewById(R.id.et_user_car_num_add_num);
		et_user_car_num_add_num2 = (EditText) findViewById(R.id.et_user_car_num_add_num2);
		button_user_car_num_add = (Button) findViewById(R.id.button_user_car_num_add);
		button_user_car_num_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String car_num1 = et_user_car_num_add_num.getText().toString()
						.trim();
				String car_num2 = et_user_car_num_add_num2.getText().toString()
						.trim();
				// Both parts are required, and each is trimmed first, so input of only spaces
				// counts as empty.
				if ("".equals(car_num1) || "".equals(car_num2)) {
					Toast.makeText(CarNumAddActivity.this, "车牌号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String car_num = car_num1 + car_num2;
					
					// Needs exactly 7 characters: one Chinese character or capital letter, then
					// six capitals or digits. For example, "鲁A" plus "12345" gives "鲁A12345",
					// which passes, while a lowercase letter or a seventh trailing character
					// fails.
					if (!car_num.matches("^[\u4e00-\u9fa5A-Z]{1}[A-Z0-9]{6}$")) {
						Toast.makeText(CarNumAddActivity.this, "请输入正确车牌号",
								Toast.LENGTH_SHORT).show();
					} else {
						String url = MyApplication.SERVER + "/api/leaguer/addBindPlate.do";
						// The member id comes from the stored "tel" and is an empty string if none
						// is saved.
						String para = "leagureId=" + sp.getString("tel", "")
								+ "&plateNo=" + car_num;
						sendRequestWithHttpClient(url, para, CARNUMADD_RESPONSE);
					}
				}
			}
		});

		minute_pv = (PickerView) findViewById(R.id.minute_pv);
		second_pv = (PickerView) findViewById(R.id.second_pv);
		// Province picker choices and the letter picker choices that follow them.
		List<String> data = new ArrayList<String>();
		List<String> Second = new ArrayList<String>();
		data.add("鲁");
		data.add("京");
		data.add("津");
		data.add("冀");
		data.add("粤");
		data.add("沪");
		Second.add("A");
		Second.add("B");
		Second.add("C");
		Second.add("D");
		Second.add("E");
		Second.add("F");
		Second.add("G");

		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				m_pv = text;
				// Writes the new province before the current letter. For example, picking 京 while
				// s_pv is "B" sets the field to "京B".
				et_user_car_num_add_num.setText(text + s_pv);
			}
		});

		second_pv.setData(Second);
		second_pv.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				s_pv = text;
				et_user_car_num_add_num.setText(m_pv + text);
			}
		});
		// Selects the first entry of the province list.
		minute_pv.setSelected(0);

	}

	/**
	 * 发送一个http请求,向服务器申请绑定车牌
	 * 
	 * @param url
	 *            网络请求的地址
	 * @param para
	 *            GET提交的参数字符串
	 * @param result
	 *            将服务器端返回的结果发送到handler
	 */
	private void sendRequestWithHttpClient(final String url,
			final String para, final int result) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Each call builds its own client on its own thread, so the network work never
				// blocks the UI thread.
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(
						url+ "?"+para);
				System.out.println(url+ "?"+para);
				
				try {
					// 执行GET请求，获取返回结果
					HttpResponse httpResponse = httpCient.execute(httpGet);
					// Only a 200 response reaches handler with the caller's message code. Other
					// status codes go to postRequestFailure with the code as text, and exceptions
					// go there with the exception.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");

						// 子线程给主线程发送消息
						Message message = new Message();
						message.what = result;
						message.obj = response;
						// handler was created on the main thread, so handleMessage can touch the
						// views.
						handler.sendMessage(message);

					} else {
						MyApplication.postRequestFailure(handler, httpResponse.getStatusLine().getStatusCode() + "", null, CarNumAddActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyApplication.postRequestFailure(handler, null, e, CarNumAddActivity.this);
				} finally {
					// Runs after success, an error status or an exception alike, releasing the
					// client's connections.
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	
	@Override
	protected void onResume() {
		String province = SpTools.getString(CarNumAddActivity.this, "province", "");
		String cityCode = SpTools.getString(CarNumAddActivity.this, "cityCode", "");
		
		// Both values must be present. For example, province "鲁" and cityCode "A" set the field to
		// "鲁A", and a lone value is ignored and left stored.
		if(!"".equals(province) && !"".equals(cityCode)){
			et_user_car_num_add_num.setText(province + cityCode);
			// 用过即清空,否则 CarNumAddActivity2.onStart 会据此弹出键盘
			SpTools.setString(CarNumAddActivity.this, "province", "");
			SpTools.setString(CarNumAddActivity.this, "cityCode", "");
		}
		super.onResume();
	}

}
