/*
 * Takes a top-up amount, checks it against per-recharge and total-balance limits, and sends the
 * user to the chosen payment method. The method is chosen with the checkboxes, which set Flag. For
 * Alipay, it starts PayDemoActivity2 with the recharge parameters. For WeChat, a background HTTP
 * GET asks the server for an order, handler parses the XML reply into req, and msgApi sends it to
 * WeChat. Both paths close this screen once they hand off.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity2;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seldedor.epark.R;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class RechargeNowAcitivity extends Activity implements
		OnCheckedChangeListener {
	// 标示选择支付类型 2为微信，1为支付宝，3为银联支付
	private int Flag = 1;
	private ImageButton iv_back;
	private RelativeLayout layout_alipay;
	private RelativeLayout layout_wxpay;
	private RelativeLayout layout_bankpay;
	private CheckBox cb_alipay;
	private CheckBox cb_bankpay;
	private CheckBox cb_wxpay;
	private EditText et_value;

	private Button bt_next;
	private TextView tv_more;
	private SharedPreferences sp;
	/**
	 * Filled field by field from the server's order reply in handler, then passed to
	 * msgApi.sendReq.
	 */
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	// 账户当前余额
	private String mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yecz);
		// Kept as a string and parsed with Float.parseFloat on each Next tap, so the caller must
		// pass a number string under "count".
		mCount = getIntent().getStringExtra("count");
		req = new PayReq();
		// The app is registered again in handler with the appid from the server reply.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// The "tel" value saved in this file is sent as leagureId in both Alipay and WeChat
		// requests.
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		iv_back = (ImageButton) findViewById(R.id.ib_base_content_menu);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_wxpay = (RelativeLayout) findViewById(R.id.layout_tencent);
		layout_bankpay = (RelativeLayout) findViewById(R.id.layout_bankpay);
		cb_alipay = (CheckBox) findViewById(R.id.cb_menu2_alipay);
		cb_bankpay = (CheckBox) findViewById(R.id.cb_menu2_bankpay);
		cb_wxpay = (CheckBox) findViewById(R.id.cb_menu2_tencontpay);
		et_value = (EditText) findViewById(R.id.et_value);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_more = (TextView) findViewById(R.id.tv_more);
		// All three boxes share onCheckedChanged, which makes them behave as one single-choice
		// group.
		cb_alipay.setOnCheckedChangeListener(this);
		cb_wxpay.setOnCheckedChangeListener(this);
		cb_bankpay.setOnCheckedChangeListener(this);
		// The WeChat and bank-card rows become visible only after tv_more is tapped.
		tv_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layout_wxpay.setVisibility(View.VISIBLE);
				layout_bankpay.setVisibility(View.VISIBLE);
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String amount = et_value.getText().toString();
				if (amount.length() == 0) {
					Toast.makeText(RechargeNowAcitivity.this, "金额不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 判断金额是否正确，最多两位小数
					String regexCorrect = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";
					// For example, "12.5", "0.99" and "12." match, while "012", "1.234" and "-3"
					// fail and clear the field.
					Pattern pattern = Pattern.compile(regexCorrect);
					Matcher matcher = pattern.matcher(amount);
					if (!matcher.matches()) {
						Toast.makeText(RechargeNowAcitivity.this, "金额错误，请重新输入",
								Toast.LENGTH_SHORT).show();
						et_value.setText("");
					} else {
						// Both values are parsed as floats, so the limit checks below compare
						// floats, not exact cents.
						float conut = Float.parseFloat(amount);
						float balance = Float.parseFloat(mCount);
						// Example: with balance 150, an input of 160 passes the 200 cap but fails
						// because 150 + 160 = 310 exceeds 300.
						if (conut > 200) {
							Toast.makeText(RechargeNowAcitivity.this,
									"每次充值金额不能大于200，请重新输入", Toast.LENGTH_SHORT).show();
						} else if (conut + balance > 300) {
							Toast.makeText(RechargeNowAcitivity.this,
									"账户总额不能大于300，请检查后输入", Toast.LENGTH_SHORT).show();
						} else {
							// 支付方式：1为支付宝支付，2微信支付，3银联支付
							switch (Flag) {
							// Alipay: PayDemoActivity2 receives the same leagureId/rechargeMoney
							// query string, and this screen closes.
							case 1:
								Intent i = new Intent(RechargeNowAcitivity.this,
										PayDemoActivity2.class);
								i.putExtra("Recharge", true);
								i.putExtra("params", "leagureId="
										+ sp.getString("tel", "")
										+ "&rechargeMoney="
										+ amount);
								startActivity(i);
								finish();
								break;
							case 2:
								// WeChat: the order request is sent only if the client is
								// installed. The what value 0 is not read by handler.
								if (isWeixinAvilible(getApplicationContext())) {
									sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/weixinPay.do", "leagureId="
											+ sp.getString("tel", "")
											+ "&rechargeMoney="
											+ amount, 0);
								} else {
									Toast.makeText(RechargeNowAcitivity.this,
											"未安装微信", Toast.LENGTH_SHORT).show();
								}
								break;
							case 3:
								Toast.makeText(RechargeNowAcitivity.this,
										"银联支付暂未开放", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					}
				}

			}
		});
	}

	/*
	 * 判断微信客户端是否已经安装
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Scans every installed package name for the WeChat client and returns false if the list
		// is null or has no match.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 使用httpclient发起请求
	 */
	private void sendRequestWithHttpClient(final String url,
			final String param, final int what) {
		// The request runs off the main thread, and its result reaches the UI only through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				// 带参数的get
				String temp = url + "?" + param;
				HttpGet httpget = new HttpGet(temp);
				System.out.println(temp);
				try {
					HttpResponse response = httpclient.execute(httpget);
					// Only a 200 reply is posted as a message with the body as obj. Other codes
					// and exceptions go to MyApplication.postRequestFailure.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								response.getEntity(), "utf-8");
						Message msg = new Message();
						msg.what = what;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						MyApplication.postRequestFailure(handler, response.getStatusLine().getStatusCode() + "", null, RechargeNowAcitivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyApplication.postRequestFailure(handler, null, e, RechargeNowAcitivity.this);
				}
			}
		}).start();
	}

	// 让handler来处理接收到的消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that built the Handler, here the UI thread, so it can show toasts and
		// call finish.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String wx_response = (String) msg.obj;
			System.out.println("handler:" + wx_response);
			Map<String, String> resultunifiedorder = decodeXml(wx_response);
			if (resultunifiedorder == null) {
				Toast.makeText(RechargeNowAcitivity.this, "数据异常,无法支付", Toast.LENGTH_SHORT).show();
				return;
			}
			Iterator iter = resultunifiedorder.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				System.out.println(key + ":" + resultunifiedorder.get(key));
			}
			// Keys missing from the reply leave the matching req field null.
			req.appId = resultunifiedorder.get("appid");
			req.partnerId = resultunifiedorder.get("partnerid");
			req.prepayId = resultunifiedorder.get("prepayid");
			req.packageValue = resultunifiedorder.get("package");
			req.nonceStr = resultunifiedorder.get("noncestr");
			req.timeStamp = resultunifiedorder.get("timestamp");
			req.sign = resultunifiedorder.get("sign");
			// The result only affects the log line. sendReq is called either way.
			boolean bRet = msgApi.registerApp(resultunifiedorder.get("appid"));
			if (bRet)
				Log.v("admin", "registerApptrue");
			msgApi.sendReq(req);
			// The screen closes as soon as the request is handed to WeChat, without waiting for
			// the payment result.
			finish();
		};
	};

	// 解析xml文件
	public Map<String, String> decodeXml(String content) {
		try {
			// Builds a flat map from element name to text. If a name repeats, the later value
			// replaces the earlier one.
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The root element is skipped. nextText requires a text-only element, so a
					// nested child throws and the method returns null.
					if (!"root".equals(nodeName)) {
						xml.put(nodeName, parser.nextText());
					}
					break;
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
		}
		// Any parse error ends up here, and handler treats null as unusable data.
		return null;
	}

	/**
	 * Clears all three boxes so that only the box re-checked afterwards stays selected.
	 */
	private void initCheck() {
		cb_alipay.setChecked(false);
		cb_bankpay.setChecked(false);
		cb_wxpay.setChecked(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the current box leaves Flag on its last method even though no box shows as
		// selected.
		if (isChecked) {
			if (buttonView == cb_alipay) {
				initCheck();
				cb_alipay.setChecked(true);
				Flag = 1;
			}
			if (buttonView == cb_bankpay) {
				initCheck();
				cb_bankpay.setChecked(true);
				Flag = 3;
			}
			if (buttonView == cb_wxpay) {
				initCheck();
				cb_wxpay.setChecked(true);
				Flag = 2;
			}
		}
	}

}
