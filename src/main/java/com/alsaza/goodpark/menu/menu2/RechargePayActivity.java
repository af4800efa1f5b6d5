/*
 * Shows a recharge order's id, coupon value and total from the intent extras, then fetches the
 * amount actually payable from the server on a worker thread. A pay tap made within 30 seconds of
 * that fetch starting sends the payment request. Both responses come back to the main-thread
 * handler, keyed by their message code. On success it opens RechargePayResultActivity with the
 * order id, payable amount and coupon id; any other answer is shown as a toast. The sendRequest
 * flag and the progress dialog are shared by pay, the handler and requestFailed, which together
 * decide when another payment may be sent.
 */
package com.alsaza.goodpark.menu.menu2;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.MyProgressDialog;

import java.sql.Timestamp;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends Activity {

	private Button back;
	private TextView tv_rechargePay_orderId;
	private TextView tv_rechargePay_payMoney;
	private TextView tv_rechargePay_totalMoney;
	private TextView tv_rechargePay_couponValue;
	/**
	 * Intent extras read in onCreate and again for each request and for the result bundle; a
	 * missing key comes back as null and is appended to the query as the text null.
	 */
	Bundle bun;
	/**
	 * Payable amount parsed from the fee response; it is displayed, sent as the realFee parameter
	 * of the payment, and forwarded to the result screen.
	 */
	private String realFee;
	/**
	 * Moment the fee request was started; pay measures its 30 second window from here and refuses
	 * to pay while it is null.
	 */
	Timestamp t;
	/**
	 * True while a payment may be sent; pay clears it, and only the handler's pay branch or
	 * requestFailed set it back.
	 */
	private boolean sendRequest = true;
	// 充值金额返回
	private static final int RECHARGE_MONEY_RESPONSE = 0;
	// 充值账户扣款返回
	private static final int RECHARGE_PAY_RESPONSE = 1;
	/**
	 * One dialog shared by both requests: opened in onCreate and before a payment, closed by the
	 * handler or by requestFailed.
	 */
	private MyProgressDialog pd = new MyProgressDialog(this);

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_pay);
		pd.showDialog();

		bun = getIntent().getExtras();
		// 返回
		back = (Button) findViewById(R.id.bt_rechargePay_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Toast.makeText(RechargePayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		tv_rechargePay_orderId = (TextView) findViewById(R.id.tv_rechargePay_orderId);
		tv_rechargePay_orderId.setText(bun.getString("orderId"));
		// 支付金额
		tv_rechargePay_payMoney = (TextView) findViewById(R.id.tv_rechargePay_money);
		// 优惠金额
		tv_rechargePay_couponValue = (TextView) findViewById(R.id.tv_rechargePay_couponValue);
		tv_rechargePay_couponValue.setText(bun.getString("couponValue")+"元");
		// 充值总额
		tv_rechargePay_totalMoney = (TextView) findViewById(R.id.tv_rechargePay_totalMoney);
		tv_rechargePay_totalMoney.setText(bun.getString("totalMoney"));
		
	

		System.out.println("RechargePayActivity_onCreate");
		// 请求充值订单金额
		sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/queryLeagureOrderFee.do", "orderNo="
				+ bun.getString("orderId") + "&couponId="+bun.getString("couponId"),
				RECHARGE_MONEY_RESPONSE);
		// Taken after the fee request is started, so the window in pay covers the fee lookup time
		// too.
		t = new Timestamp(System.currentTimeMillis());
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recharge_pay, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 支付充值订单
	public void pay(View v) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Example: t at 10,000 ms and a tap at 45,000 ms gives 35,000, above 30,000, so the
		// timeout toast shows and nothing is sent.
		if (t != null && ts.getTime() - t.getTime() <= 30 * 1000) {//给定一个30s的时间差
			
			if(sendRequest){//防止重复点击
				pd.showDialog();
				sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/payTheOrder.do", "orderNo="
					+ bun.getString("orderId") + "&payType=1201"+"&couponId="+bun.getString("couponId")+"&realFee="+realFee,
				RECHARGE_PAY_RESPONSE);
			}
			// Cleared even when no request went out, so repeated taps do nothing until a response
			// or failure re-enables paying.
			sendRequest =false;
		} else {
			Toast.makeText(this, "操作超时,请返回", Toast.LENGTH_SHORT).show();
		}

	}

	// 网络请求充值订单金额----HttpGet
	private void sendRequestWithHttpClient(final String url,
			final String para, final int result) {
		// 新开线程请求网络
		new Thread(new Runnable() {

			// Runs the GET off the main thread; a 200 body goes to the handler with what set to
			// the caller's code, anything else goes to requestFailed.
			public void run() {
				// Http实例对象
				HttpClient httpCient = new DefaultHttpClient();
				// 请求行
				HttpGet httpGet = new HttpGet(url + "?" + para);
				System.out.println(url + "?" + para);
				HttpResponse httpResponse;
				try {
					httpResponse = httpCient.execute(httpGet);
					// 判断请求是否成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 请求和响应都成功了
						// 获得返回的结果
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");

						// 用消息机制将获得的数据传递给主UI线程进行更新
						Message message = new Message();
						message.what = result;
						message.obj = response;
						handler.sendMessage(message);
					} else {
						// The status code is passed on as text with no exception.
						requestFailed(httpResponse.getStatusLine().getStatusCode() + "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					requestFailed(null, e);
				} finally {
					// Runs on every path, so each call's client releases its connections whether
					// the request succeeded or threw.
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	// 请求失败:提示,关闭等待框,可再次支付
	private void requestFailed(final String code, final Exception e) {
		// requestFailed is called from the worker thread, so the dialog and flag are reset through
		// the handler on the main thread.
		handler.post(new Runnable() {

			public void run() {
				pd.removeDialog();
				sendRequest = true;
			}
		});
		// Hands the status code or exception to MyApplication.postRequestFailure together with
		// this handler.
		MyApplication.postRequestFailure(handler, code, e, RechargePayActivity.this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 充值金额返回
			case RECHARGE_MONEY_RESPONSE:
				String response = (String) msg.obj;
				pd.removeDialog();
				System.out.println(response);
				JSONObject json;
				try {
					// json获得充值金额
					json = new JSONObject(response);
					// If the body is not JSON or has no realFee, the catch leaves realFee
					// unchanged, null on first load, and that value is shown and later sent.
					realFee = json.getString("realFee");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv_rechargePay_payMoney.setText(realFee + "元");
				break;
			// 充值账户扣款返回
			case RECHARGE_PAY_RESPONSE:
				pd.removeDialog();
				// The payment answer is a bracketed word; dropping its first and last characters
				// turns "[success]" into "success", which selects the branch below.
				String pay_response = (String) msg.obj;
				System.out.println(pay_response);
				// 去掉响应结果的头尾[]
				String rusult = pay_response.substring(1,
						pay_response.length() - 1);
				System.out.println(rusult);
				System.out.println("success".equals(rusult));
				// On success the result screen gets the order data and this screen finishes, so
				// going back does not return to it.
				if ("success".equals(rusult)) {
					Intent intent = new Intent();
					intent.setClass(RechargePayActivity.this,
							RechargePayResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", bun.getString("orderId"));
					bundle.putString("realFee", realFee);
					bundle.putString("couponId", bun.getString("couponId"));
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else if ("fail".equals(rusult)) {
					Toast.makeText(RechargePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				} else if ("notSufficientFunds".equals(rusult)) {
					Toast.makeText(RechargePayActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
				} else if ("overOrder".equals(rusult)) {
					Toast.makeText(RechargePayActivity.this, "订单已结束", Toast.LENGTH_SHORT).show();
				} else if ("notHaveCard".equals(rusult)) {
					Toast.makeText(RechargePayActivity.this, "没有绑定充值卡", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(RechargePayActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
				}
				// Re-enables paying after every answer, so a failed, short-of-funds or unknown
				// result can be retried.
				sendRequest = true;
				break;
			}
		}
	};
	//重写返回键监听器。
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: cancel toast and finish, consuming the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(RechargePayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
