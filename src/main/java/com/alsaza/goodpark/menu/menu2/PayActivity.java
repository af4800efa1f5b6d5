/*
 * Shows an order's parking fee and lets the user pick a payment channel before handing off
 * payment. onCreate fills the screen from the Intent extras, restores the saved channel code
 * through SpTools and wires the listeners. onResume picks up any coupon chosen in
 * CouponChooseActivity and asks the server for the fee, which it writes into tv_pay_feePay. The
 * pay button reads that fee text and acts on payType: it either fetches a WeChat prepay XML on a
 * worker thread, whose reply reaches the handler, or starts RechargePayActivity or PayDemoActivity
 * with the order and coupon. payType is shared by onClick, showPay and the pay button, and is
 * persisted under the "payType" key.
 */
package com.alsaza.goodpark.menu.menu2;

import com.alsaza.goodpark.MyApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.MD5;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 支付
 * 
 */
@SuppressLint("NewApi")
public class PayActivity extends Activity implements OnClickListener {
	// 界面控件
	public static Button bt_menu2_pay; // 支付按钮
	private Button back; // 返回按钮
	private TextView tv_menu2_pay_orderId; // 订单号
	private TextView tv_menu2_pay_title; // 停车场
	private TextView tv_menu2_pay_carNum; // 车牌号
	private TextView tv_paid;// 已付费用
	private TextView tv_freetimesout;
	private TextView tv_menu2_pay_parkTime; // 停车时间
	private TextView tv_menu2_pay_totalTime; // 停车总时长
	private TextView tv_menu2_pay_dola; // 元
	private TextView tv_menu2_pay_totalMoney; // 停车总费用
	private TextView tv_pay_couponValue; // 优惠券抵扣多少
	private TextView tv_pay_feePay; // 实付费用
	private TextView tv_pay_overage;//余额
	private RelativeLayout layout_pay_chooseCoupon; // 选择优惠券
	private RelativeLayout layout_morePay; // 更多支付方式
	private RelativeLayout layout_alipay;
	private RelativeLayout layout_tencent;
	private RelativeLayout layout_cardPay;
	private CheckBox cb_menu2_alipay; // 支付宝手机支付
	private CheckBox cb_menu2_tencontpay; // 腾讯手机支付
	private CheckBox cb_menu2_bankpay; // 银联手机支付
	private CheckBox cb_menu2_cardpay;//充值卡支付
	/**
	 * Read in onResume from the "couponIsChoosed" flag, so it is true only on the resume right
	 * after a coupon was picked.
	 */
	boolean couponChoosed = false;// 判断优惠券是否被选中
	private ImageView im_pay_payMore;// 显示更多支付方式的向下或向上标志
	
	private static final int RQF_PAY = 1;
	/**
	 * Channel code compared by string equality in showPay and the pay button. "1202" holds only
	 * until onCreate overwrites it with the saved value.
	 */
	private String payType = "1202";
	/**
	 * True while the extra channel rows are collapsed; each click on layout_morePay flips it.
	 */
	private boolean turnOff = true;
	private String orderId;//订单号
	/**
	 * Integer part of totalMoney, set in onCreate; for example "15.80" becomes 15, and an empty
	 * amount becomes null.
	 */
	private static Integer total;
	/**
	 * Integer part of the server's realFee, set in each fee reply before any clamping, so "-3.20"
	 * becomes -3.
	 */
	private static Integer real ;
	
    // 微信支付请求对象
	PayReq req; 
	
	/**
	 * Built during field initialisation with this activity as context. It is registered once in
	 * onCreate and again in the handler with the appid from the server.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	
	/**
	 * PAY_RESPONSE and WX_PAY_RESPONSE are passed as the result argument of
	 * sendRequestWithHttpClient and come back as msg.what in the handler.
	 */
	protected static final int PAY_RESPONSE = 0x000;
	
	Bundle bun;
	/**
	 * Null until the first onResume, then "" when no coupon is chosen. It is appended to both
	 * server queries as is, giving "couponId=" when empty.
	 */
	String couponId;
	String couponValue;
	protected static final int WX_PAY_RESPONSE = 0x001;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and toasts for replies posted from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAY_RESPONSE:
				String response = (String) msg.obj;
				// Drops the first and last character of the body, so a reply of "success" wrapped
				// in one quote on each side compares as success. The body must be at least two
				// characters long.
				String pay_response = response.substring(1, response.length() - 1);
				System.out.println("handler:" + response);
				
				if("success".equals(pay_response)){
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				}else if("fail".equals(pay_response)){
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}else if("notToPay".equals(pay_response)){
					Toast.makeText(PayActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
				}else if("overOrder".equals(pay_response)){
					Toast.makeText(PayActivity.this, "订单已结束", Toast.LENGTH_SHORT).show();
				}else if("notHaveCard".equals(pay_response)){
					Toast.makeText(PayActivity.this, "没有绑定充值卡", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PayActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case WX_PAY_RESPONSE:
				String wx_response = (String) msg.obj;
				System.out.println("handler:" + wx_response);
				
				// decodeXml returns null when the reply cannot be parsed, and that case ends here
				// with an error toast.
				Map<String,String> xml=decodeXml(wx_response);
				if(xml == null){// 预下单信息无法解析
					Toast.makeText(PayActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
					break;
				}

	    		for(String key:xml.keySet()){
	    			System.out.println(key+":"+xml.get(key));
	    		}

	            // Keys missing from the XML leave the matching request fields null.
	            req.appId = xml.get("appid");
	            req.partnerId = xml.get("partnerid");
	            req.prepayId = xml.get("prepayid");
	            req.packageValue = xml.get("package");
	            req.nonceStr = xml.get("noncestr");
	            req.timeStamp = xml.get("timestamp");
	            req.sign = xml.get("sign");
	            
	            // The registration result is only logged; sendReq runs whether or not it
	            // succeeded.
	            boolean ok = msgApi.registerApp(xml.get("appid"));
				if(ok){
					Log.v("admin","registerApptrue");
					}
	            msgApi.sendReq(req);
	            // The activity finishes right after the request is handed to WeChat, so this
	            // screen never handles the payment result.
	            PayActivity.this.finish();
				break;				
			default:
				break;
			}
		}
	};

	// 发送请求
	private void sendRequestWithHttpClient(final String url, final String para, final int result) {
		// Runs the GET on a new thread. Only a 200 status posts a message carrying the result code
		// and body text; other statuses and exceptions post nothing, so the UI stays unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				String url_temp;
				// The query string is appended after "?" only when para is non-empty, so an empty
				// para leaves the url untouched.
				if(!"".equals(para)&&!para.isEmpty()){
					url_temp = url + "?" + para;
				}else{
					url_temp = url;
				}
				HttpGet httpGet = new HttpGet(url_temp);
				System.out.println(url_temp);
				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						Message message=new Message();
						message.what=result;
						message.obj=response;
						handler.sendMessage(message);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Flattens a one-level XML reply into a map. Each start tag other than "root" maps to its
	 * text; for example, <root><appid>x</appid></root> gives {appid=x}. A repeated tag keeps the
	 * last value.
	 */
	public Map<String,String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				// getName is null at START_DOCUMENT, which is harmless because only START_TAG uses
				// it.
				String nodeName=parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						if("root".equals(nodeName)){
							break;
						}
						// nextText moves the parser onto the matching end tag, so the following
						// next() continues after the element. A tag that contains child elements
						// makes nextText throw, and the whole parse returns null.
						xml.put(nodeName, parser.nextText());
						break;
					case XmlPullParser.END_TAG:

						break;
		        }
		        event = parser.next();
			}

			return xml;
		} catch (Exception e) {
		}
		// Reached only through the empty catch block, so any parse error comes back to the caller
		// as null.
		return null;

	}

	/**
	 * Returns the MD5 digest of a random integer from 0 to 9999, formatted by the MD5 helper.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	

	/**
	 * Makes the four checkboxes act as one group: the clicked box is checked, the others are
	 * cleared, and its code is stored in payType and in SpTools so the next visit restores it. The
	 * mapping is alipay 1202, tencontpay 1205, bankpay 1203 and cardpay 1201.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.cb_menu2_alipay) {
			cb_menu2_alipay.setChecked(true);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_bankpay.setChecked(false);
			cb_menu2_cardpay.setChecked(false);
			payType = "1202";
			SpTools.setString(PayActivity.this, "payType", payType);
			
		}
		if (v.getId()==R.id.cb_menu2_tencontpay) {
			cb_menu2_tencontpay.setChecked(true);
			cb_menu2_alipay.setChecked(false);
			cb_menu2_bankpay.setChecked(false);
			cb_menu2_cardpay.setChecked(false);
			payType = "1205";
			SpTools.setString(PayActivity.this, "payType", payType);
		}
		if (v.getId()==R.id.cb_menu2_bankpay) {
			cb_menu2_bankpay.setChecked(true);
			cb_menu2_alipay.setChecked(false);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_cardpay.setChecked(false);
			payType = "1203";
			SpTools.setString(PayActivity.this, "payType", payType);
		}
		if (v.getId()==R.id.cb_menu2_cardpay) {
			cb_menu2_cardpay.setChecked(true);
			cb_menu2_alipay.setChecked(false);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_bankpay.setChecked(false);
			payType = "1201";
			SpTools.setString(PayActivity.this, "payType", payType);
		}
		
	}
	/**
	 * Brings the checkboxes and channel rows in line with payType and saves it again. "1203" hides
	 * all three rows, and "1204" or any unknown code leaves the views unchanged.
	 */
	private void showPay(){
		System.out.println(payType);
		if ("1201".equals(payType)) {
			cb_menu2_alipay.setChecked(false);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_bankpay.setChecked(false);
			cb_menu2_cardpay.setChecked(true);
			
			layout_alipay.setVisibility(View.GONE);
			layout_tencent.setVisibility(View.GONE);
			layout_cardPay.setVisibility(View.VISIBLE);
			SpTools.setString(PayActivity.this, "payType", "1201");
		}
		if("1202".equals(payType)){
			cb_menu2_alipay.setChecked(true);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_bankpay.setChecked(false);
			cb_menu2_cardpay.setChecked(false);
			
			layout_alipay.setVisibility(View.VISIBLE);
			layout_tencent.setVisibility(View.GONE);
			layout_cardPay.setVisibility(View.GONE);
			SpTools.setString(PayActivity.this, "payType", "1202");
		}
		if("1203".equals(payType)){
			cb_menu2_alipay.setChecked(false);
			cb_menu2_tencontpay.setChecked(false);
			cb_menu2_bankpay.setChecked(true);
			cb_menu2_cardpay.setChecked(false);
			
			layout_alipay.setVisibility(View.GONE);
			layout_tencent.setVisibility(View.GONE);
			layout_cardPay.setVisibility(View.GONE);
			SpTools.setString(PayActivity.this, "payType", "1203");
		}
		if("1204".equals(payType)){
			
		}
		if("1205".equals(payType)){
			cb_menu2_alipay.setChecked(false);
			cb_menu2_tencontpay.setChecked(true);
			cb_menu2_bankpay.setChecked(false);
			cb_menu2_cardpay.setChecked(false);
			
			layout_alipay.setVisibility(View.GONE);
			layout_tencent.setVisibility(View.VISIBLE);
			layout_cardPay.setVisibility(View.GONE);
			SpTools.setString(PayActivity.this, "payType", "1205");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 布局设置
		setContentView(R.layout.activity_pay);
		
		LogUtil.logWithMethod(new Exception(),"enter");
		req = new PayReq();
		// Registers with a fixed app id at start; the WeChat branch of the handler registers again
		// with the appid taken from the server reply.
		msgApi.registerApp("YOUR_WX_APP_ID");
		// 获得控件
		tv_menu2_pay_orderId = (TextView) findViewById(R.id.tv_menu2_pay_orderId);
		tv_menu2_pay_title = (TextView) findViewById(R.id.tv_menu2_pay_title);
		tv_menu2_pay_carNum = (TextView) findViewById(R.id.tv_menu2_pay_carNum);
		tv_paid=(TextView) findViewById(R.id.tv_paid);
		tv_freetimesout=(TextView) findViewById(R.id.textView2);
		tv_menu2_pay_parkTime = (TextView) findViewById(R.id.tv_menu2_pay_parkTime);
		tv_menu2_pay_totalTime = (TextView) findViewById(R.id.tv_menu2_pay_totalTime);
		tv_menu2_pay_dola = (TextView) findViewById(R.id.tv_menu2_pay_dola);
		tv_menu2_pay_totalMoney = (TextView) findViewById(R.id.tv_menu2_pay_totalMoney);
		tv_pay_couponValue = (TextView) findViewById(R.id.tv_pay_couponValue);
		tv_pay_feePay = (TextView) findViewById(R.id.tv_pay_feePay);
		tv_pay_overage= (TextView) findViewById(R.id.tv_pay_overage);
		layout_pay_chooseCoupon = (RelativeLayout) findViewById(R.id.layout_pay_chooseCoupon2);
		layout_morePay=(RelativeLayout) findViewById(R.id.layout_morePay);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_tencent = (RelativeLayout) findViewById(R.id.layout_tencent);
		layout_cardPay = (RelativeLayout) findViewById(R.id.layout_cardPay);
		cb_menu2_alipay = (CheckBox) findViewById(R.id.cb_menu2_alipay);
		cb_menu2_tencontpay = (CheckBox) findViewById(R.id.cb_menu2_tencontpay);
		cb_menu2_bankpay = (CheckBox) findViewById(R.id.cb_menu2_bankpay);
		cb_menu2_cardpay=(CheckBox) findViewById(R.id.cb_menu2_cardpay);
		bt_menu2_pay = (Button) findViewById(R.id.bt_menu2_pay);
		cb_menu2_alipay.setOnClickListener(this);
		cb_menu2_tencontpay.setOnClickListener(this);
		cb_menu2_bankpay.setOnClickListener(this);
		cb_menu2_cardpay.setOnClickListener(this);
		
		im_pay_payMore = (ImageView) findViewById(R.id.im_pay_payMore);
		// Restores the last channel chosen, falling back to "1202", before showPay draws it.
		payType = SpTools.getString(PayActivity.this, "payType", "1202");
		System.out.println(payType);
		showPay();
		
		// 点击选择优惠券
		layout_pay_chooseCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入选择优惠券Activity
				startActivity (new Intent(PayActivity.this, CouponChooseActivity.class));
			}
		});
		// 点击更多支付方式
		layout_morePay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Expanding shows all three channel rows. Collapsing calls showPay, which leaves
				// visible only the row for the current payType.
				if(turnOff){
					im_pay_payMore.setImageResource(R.drawable.up);
					layout_alipay.setVisibility(View.VISIBLE);
					layout_tencent.setVisibility(View.VISIBLE);
					layout_cardPay.setVisibility(View.VISIBLE);
					turnOff = false;
				}else{
					im_pay_payMore.setImageResource(R.drawable.down);
					showPay();
					turnOff = true;
				}
				
			}
		});
		
		// 获取上个页面传过来的值
		Bundle bundle = this.getIntent().getExtras();
		// Expects the starting Intent to carry extras; the later keys are read from this bundle
		// without null checks.
		tv_menu2_pay_orderId.setText(bundle.getString("orderId"));
		tv_menu2_pay_title.setText(bundle.getString("parkName"));
		tv_menu2_pay_carNum.setText(bundle.getString("carNum"));
		tv_menu2_pay_parkTime.setText(bundle.getString("parkTime"));
		tv_menu2_pay_totalTime.setText(bundle.getString("totalTime"));
		// An empty totalMoney hides the currency label next to the amount.
		if("".equals(bundle.getString("totalMoney"))){
			tv_menu2_pay_dola.setVisibility(View.INVISIBLE);
		}else{
			tv_menu2_pay_dola.setVisibility(View.VISIBLE);
		}
		tv_menu2_pay_totalMoney.setText(bundle.getString("totalMoney"));
		// Splits on a literal dot and keeps the whole-number part, so "15.80" gives 15.
		total = "".equals(bundle.getString("totalMoney")) ? null : Integer.valueOf(bundle.getString("totalMoney").split("\\.")[0]);
		// Final copies so the pay-button listener can capture them.
		final String orderId = bundle.getString("orderId");
		final String totalMoney = bundle.getString("totalMoney");
		this.orderId = bundle.getString("orderId");
		// 点击确定支付按钮
		bt_menu2_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fee text is written by the fee query in onResume, and it is empty when that
				// reply failed to parse. A negative fee or a fee of zero ends the click here; for
				// example, "0.00" parses to 0.0f and shows the no-payment toast.
				CharSequence money = tv_pay_feePay.getText();
				if(money!=null){
					String mon = money.toString();
					// 空值交给下面的判断提示
					if(mon!=null && mon.length()!=0){
						Float realFee = Float.valueOf(mon);
						if(realFee < 0 ){
							Toast.makeText(PayActivity.this, "数据异常", Toast.LENGTH_SHORT).show();;
							return;
						}else if(realFee == 0 ){
							Toast.makeText(PayActivity.this, "金额为0，无需支付", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// An empty fee blocks payment; otherwise payType selects the channel. Only the
				// card and Alipay branches leave this screen.
				if(money.length() == 0){
					Toast.makeText(PayActivity.this, "数据异常,无法支付", Toast.LENGTH_SHORT).show();	
				}else if ("1205".equals(payType)) {
					// The prepay XML request carries the order and the coupon, and its reply
					// reaches the handler as WX_PAY_RESPONSE.
					if (isWeixinAvilible(getApplicationContext())) {
						Toast.makeText(PayActivity.this, "正在启动微信支付......", Toast.LENGTH_SHORT).show();
						// 获取微信支付预下单信息XML
						sendRequestWithHttpClient(MyApplication.SERVER + "/api/weixin/weixinPay.do", "orderNo=" + orderId + "&couponId=" + couponId, WX_PAY_RESPONSE);						
					} else {
						Toast.makeText(PayActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
					}
				} else if ("1201".equals(payType)) {
					// Card payment also passes totalMoney and couponValue so the next screen can
					// show the amounts.
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, RechargePayActivity.class);
					Bundle bundle = new Bundle();
			        bundle.putString("orderId", orderId);
			        bundle.putString("totalMoney", totalMoney);
			        bundle.putString("couponId", couponId);
			        bundle.putString("couponValue", couponValue);
					intent.putExtras(bundle);
					startActivity(intent);		
					PayActivity.this.finish();
				} else if("1202".equals(payType)) {
					// This channel receives only the order id and the coupon id.
					Intent intent = new Intent();
					intent.setClass(PayActivity.this, PayDemoActivity.class);
					Bundle bundle = new Bundle();
			        bundle.putString("orderId", orderId);
			        bundle.putString("couponId", couponId);
					intent.putExtras(bundle);
					startActivity(intent);
					PayActivity.this.finish();
				} else if("1203".equals(payType)){
					// This channel shows only a toast and starts no payment.
					Toast.makeText(PayActivity.this, "uupay", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		// 点击返回按钮
		back = (Button) findViewById(R.id.bt_pay_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				PayActivity.this.finish();
			}
		});
	}
	
	// 判断是否安装微信
	public static boolean isWeixinAvilible(Context context) {
		// Scans every installed package for the WeChat package name. A null list, or no match,
		// returns false.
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
	
	/**
	 * Runs after onCreate and again on returning from CouponChooseActivity, so the fee is queried
	 * again whenever the coupon may have changed.
	 */
	@Override
	protected void onResume() {
		couponChoosed = SpTools.getBoolean(this, "couponIsChoosed", false);
		if(couponChoosed){
			// The flag is cleared at once so later resumes do not apply the same choice again,
			// while the fields keep the chosen coupon.
			SpTools.setBoolean(this, "couponIsChoosed",false);
			tv_pay_couponValue.setText(SpTools.getString(this, "couponValue", "0") + "元优惠券");
			couponId = SpTools.getString(this, "couponId", "");
			couponValue = SpTools.getString(this, "couponValue", "0.0");
		}else if(couponId == null){// 之前选的优惠券保留
			couponId = "";
			couponValue = "0.0";
		}
		// 发起请求查询停车费，选择优惠券后需要重新查询费用
		SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/queryLeagureOrderFee.do", "orderNo="+orderId+"&couponId="+couponId,
				1, new SendRequestWithHttpClientUtil.OnResposeListener() {
			// A reply code of 1 carries the JSON fee body as the message object.
			@Override
			public void onResposeMessage(Message message) {// 查询费用
				switch (message.what) {
				case 1:
					String response = (String) message.obj;
					System.out.println("handler:" + response);
					try {
						// json解析
						JSONObject json = new JSONObject(response);	
						String str_realFee = json.getString("realFee");
						// 判断费用是否为负
						if(Double.parseDouble(str_realFee) < 0){
							str_realFee = "0.00";
						}
						tv_pay_feePay.setText(str_realFee);
						real = Integer.valueOf(json.getString("realFee").split("\\.")[0]); 
						tv_paid.setText(json.getString("payFeeTotal"));
						String outDesc = json.getString("outDesc");
						LogUtil.logWithMethod(new Exception(),"outDesc is "+ outDesc);
						// org.json returns the text "null" for a JSON null, so that text is
						// treated like an empty description.
						if(StringUtils.isEmpty(outDesc)||outDesc.equals("null")){
							tv_freetimesout.setText("");
						}else{
							tv_freetimesout.setText(outDesc);
						}
						
						String overage = json.getString("currSum");//余额
						// A null balance is shown as zero.
						if("null".equals(overage)){
							tv_pay_overage.setText("余额:0.0元");
						}else {
							tv_pay_overage.setText("余额:" + overage + "元");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing key clears the fee text so payment is blocked, but views
						// already set earlier in this reply keep their new values.
						tv_pay_feePay.setText("");// 费用未知,不能支付
					}
					break;
				default:
					break;
				}
			}
		});
		// super.onResume runs after the query has been started.
		super.onResume();
	}
	
	/**
	 * Only delegates to the superclass; no state is saved on pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

}
