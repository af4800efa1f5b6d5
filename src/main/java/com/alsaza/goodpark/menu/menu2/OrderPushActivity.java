/*
 * Shows one parking order opened from a push notification: onCreate reads the "orderId" extra,
 * displays it and starts a background GET for that order's details. The worker thread hands the
 * response text to the handler in a Message. The handler runs on the thread that created it,
 * parses the JSON and fills the text views. The back button closes this screen and puts a fresh
 * Menu2Activity view into MainActivity's tab container, while onResume and onPause pass the
 * lifecycle on to the JPush SDK.
 */
package com.alsaza.goodpark.menu.menu2;

import com.alsaza.goodpark.MyApplication;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.Menu2Activity;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.view.SlidingMenuView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OrderPushActivity extends ActivityGroup {
	private Button back;
	private static final int MENU2_PUSH_RESPONSE = 0;
	private TextView tv_orderPush_orderId;
	private TextView tv_orderPush_title;
	private TextView tv_orderPush_carNum;
	private TextView tv_orderPush_timeComeIn;
	private TextView tv_orderPush_timeNow;
	private TextView tv_orderPush_totalTime;
	private TextView tv_orderPush_totalMoney;
	private TextView tv_orderPush_timeName;

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity,
	 * which is what lets the worker thread update views through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MENU2_PUSH_RESPONSE:
				String response = (String) msg.obj;
				System.out.println("handler:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					
					// All eight keys are read before any view is touched, so a missing key throws
					// JSONException into the catch below and leaves the screen unchanged.
					String orderState = jsonObject.getString("orderState");
					String title = jsonObject.getString("parkName");
					String carNum = jsonObject.getString("plateNo");
					String timeComeIn = jsonObject.getString("timeIn");
					String timeNow = jsonObject.getString("timeNow");
					String timeOut = jsonObject.getString("timeOut");
					String totalTime = jsonObject.getString("parkInv");
					String totalMoney = jsonObject.getString("consAll");
					
					LogUtil.logWithMethod(new Exception(), "totalTime=" + totalTime);
					
					tv_orderPush_title.setText(title);
					tv_orderPush_carNum.setText(carNum);
					tv_orderPush_timeComeIn.setText(timeComeIn);
					
					int min;
					int hour;
					// State "1102" shows the exit time, the duration and the fee; any other state
					// shows the current time and blanks the duration and the fee.
					if("1102".equals(orderState)){
						tv_orderPush_timeName.setText("离场时间");
						// parkInv is a count of minutes split into hours and a remainder: "135"
						// gives hour 2, min 15 and the text 共2小时15分钟. A non-numeric value throws
						// and skips the remaining updates.
						min = Integer.parseInt(totalTime);
						hour = min/60;
						min = min%60;
						String totalTimeString = "共"+hour+"小时"+min+"分钟";
						LogUtil.logWithMethod(new Exception(), totalTimeString);
						// A JSON null for timeOut leaves the field empty instead of showing the
						// value read above.
						if(!jsonObject.isNull("timeOut")){
							tv_orderPush_timeNow.setText(timeOut);
						}else{//待出场 未计算车费
							tv_orderPush_timeNow.setText("");
						}
						
						tv_orderPush_totalTime.setText(totalTimeString);
						tv_orderPush_totalMoney.setText(totalMoney+"元");
					}else{
						tv_orderPush_timeNow.setText(timeNow);
						tv_orderPush_totalTime.setText("");
						tv_orderPush_totalMoney.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_push);
		
		back = (Button) findViewById(R.id.bt_orderPush_back);
		tv_orderPush_orderId = (TextView) findViewById(R.id.tv_orderPush_orderId);
		tv_orderPush_title = (TextView) findViewById(R.id.tv_orderPush_title);
		tv_orderPush_carNum = (TextView) findViewById(R.id.tv_orderPush_carNum);
		tv_orderPush_timeComeIn = (TextView) findViewById(R.id.tv_orderPush_timeComeIn);
		tv_orderPush_timeNow = (TextView) findViewById(R.id.tv_orderPush_timeNow);
		tv_orderPush_totalTime = (TextView) findViewById(R.id.tv_orderPush_totalTime);
		tv_orderPush_totalMoney = (TextView) findViewById(R.id.tv_orderPush_totalMoney);
		tv_orderPush_timeName = (TextView) findViewById(R.id.tv_orderPush_timeName);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only requests the close, so the code below still runs and puts the
				// Menu2Activity view in this screen's place.
				finish();
				// 获得tab引用
				Intent intent = new Intent(OrderPushActivity.this, Menu2Activity.class);
				SlidingMenuView.state = 2;
				// Starting through this group's LocalActivityManager, with the class name as id,
				// returns the embedded activity's window; its decor view replaces everything in
				// MainActivity.tabcontent.
				View view = OrderPushActivity.this.getLocalActivityManager().startActivity(Menu2Activity.class.getName(), intent).getDecorView();
				MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
				MainActivity.tabcontent.removeAllViews();
				MainActivity.tabcontent.addView(view);
				MainActivity.flag = R.id.layout_menu2; 
			}
		});
		// A missing extra makes this null, and the query below becomes orderNo=null.
		String orderId = getIntent().getStringExtra("orderId");
		tv_orderPush_orderId.setText(orderId);
		
		String url = MyApplication.SERVER + "/api/leaguer/getInfoOrderNo.do";
		String para = "orderNo=" + orderId;
		String XUrl = url + "?" + para;
		// XUrl is only logged; the worker builds the request again from url and para.
		Log.v("admin", XUrl);
		
		sendRequestWithHttpClient(url, para, MENU2_PUSH_RESPONSE);
		
	}
	
	/**
	 * Runs the GET on a new thread and forwards only a 200 reply, as a Message whose what is
	 * result and whose obj is the UTF-8 body. Any other status or an exception sends nothing, so
	 * the views stay unfilled. The connection manager is shut down in finally on every path.
	 */
	private void sendRequestWithHttpClient(final String url,final String para, final int result) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				// 创建Get请求
				HttpGet httpGet = new HttpGet(url+"?"+para);
				System.out.println(url+"?"+para);

				try {
					// 发送Get请求
					HttpResponse httpResponse = httpCient.execute(httpGet);
					System.out.println(httpResponse.getStatusLine()
							.getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获取响应消息主体内容
						HttpEntity entity = httpResponse.getEntity();
						// 获取响应内容
						String response = EntityUtils
								.toString(entity, "utf-8");
						Message message = new Message();
						message.what = result;
						message.obj = response;
						System.out.println(response.toString());

						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
